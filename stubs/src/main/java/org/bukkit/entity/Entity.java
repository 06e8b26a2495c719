// Stand-in: a Bukkit entity of the server stand-in in stubs/, a box standing in a world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Entity {

    private final UUID uniqueId;
    private final double width;
    private final double height;
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Entity vehicle;
    private Vector velocity = new Vector(0.0D, 0.0D, 0.0D);
    private int teleportCount;

    protected Entity(UUID uniqueId, double width, double height) {
        this.uniqueId = uniqueId;
        this.width = width;
        this.height = height;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Host side: stands the entity at the location, in that location's world, with no event.
     */
    public void setLocation(Location to) {
        if (location != null) {
            getWorld().getEntities().remove(this);
        }
        location = to.clone();
        getWorld().getEntities().add(this);
    }

    public boolean teleport(Location to) {
        teleportCount++;
        setLocation(to);
        return true;
    }

    /**
     * Host side: how often the entity has been teleported.
     */
    public int getTeleportCount() {
        return teleportCount;
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public BoundingBox getBoundingBox() {
        double half = width / 2.0D;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + height, location.getZ() + half);
    }

    /**
     * Valid while the entity stands in its world.
     */
    public boolean isValid() {
        return location != null && getWorld().getEntities().contains(this);
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }
}
