// Stand-in: Bukkit's event for an entity hit by another, of the server stand-in in stubs/.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        this(damager, entity, DamageCause.ENTITY_ATTACK);
    }

    public EntityDamageByEntityEvent(Entity damager, Entity entity, DamageCause cause) {
        super(entity, cause);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
