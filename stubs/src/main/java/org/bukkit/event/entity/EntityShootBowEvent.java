// Stand-in: Bukkit's bow shot event, of the server stand-in in stubs/.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event implements Cancellable {

    private final Entity entity;
    private final float force;

    public EntityShootBowEvent(Entity entity, float force) {
        this.entity = entity;
        this.force = force;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getForce() {
        return force;
    }
}
