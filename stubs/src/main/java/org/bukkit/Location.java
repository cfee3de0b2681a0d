// Stand-in (stubs/): Bukkit's location, as a player move carries it: only its height is kept.
package org.bukkit;

public class Location {
    private final double y;

    public Location(World world, double x, double y, double z) {
        this.y = y;
    }

    public double getY() {
        return y;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }
}
