// Stand-in of Bukkit's Location: a position and facing in a world; equal when all of them are.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {
    World world; double x, y, z; float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public Chunk getChunk() { return new Chunk(); }
    public Block getBlock() { return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }
    /**
     * Gives only the three coordinates, unlike Bukkit, whose text names the world and every field.
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    @Override public boolean equals(Object o) {
        return o instanceof Location l && world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
    }
}
