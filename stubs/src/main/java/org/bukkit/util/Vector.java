// Stand-in: Bukkit's vector, of the server stand-in in stubs/.
package org.bukkit.util;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double distance(Vector other) {
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    /**
     * The angle to the other vector, in radians.
     */
    public double angle(Vector other) {
        double cosine = (x * other.x + y * other.y + z * other.z) / (length() * other.length());
        return Math.acos(Math.max(-1.0D, Math.min(1.0D, cosine)));
    }

    /**
     * Subtracts the other vector from this one and returns this one.
     */
    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }
}
