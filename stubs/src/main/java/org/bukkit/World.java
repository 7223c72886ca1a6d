// Stand-in of Bukkit's World: its blocks kept in a map, AIR where nothing was set, and the items dropped in it; particles
// and sounds change nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    final String name;
    public final Map<String, Material> blocks = new HashMap<>();
    public final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {}
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, T data) {}
    public void dropItemNaturally(Location location, ItemStack item) { dropped.add(item); }
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
