// Stand-in: a Bukkit boat, of the server stand-in in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Boat extends Entity {

    /**
     * The boat joins the location's world.
     */
    public Boat(Location location) {
        super(UUID.randomUUID(), 1.375D, 0.5625D);
        setLocation(location);
    }
}
