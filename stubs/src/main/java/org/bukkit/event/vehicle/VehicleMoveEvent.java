// Stand-in: Bukkit's vehicle move event, of the server stand-in in stubs/.
package org.bukkit.event.vehicle;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class VehicleMoveEvent extends Event {

    private final Entity vehicle;
    private final Location from;

    public VehicleMoveEvent(Entity vehicle, Location from) {
        this.vehicle = vehicle;
        this.from = from;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Location getFrom() {
        return from;
    }
}
