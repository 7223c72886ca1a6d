// Stand-in of Bukkit's Block: one place of a stand-in world; a change of type is printed on the console.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    final World world; final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.blocks.getOrDefault(x + " " + y + " " + z, Material.AIR); }

    public void setType(Material type) {
        world.blocks.put(x + " " + y + " " + z, type);
        System.out.println(x + " " + y + " " + z + " -> " + type);
    }
}
