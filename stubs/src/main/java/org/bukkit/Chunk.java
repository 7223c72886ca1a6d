// Stand-in of Bukkit's Chunk: the stand-in world keeps every block in memory, so a chunk is always loaded.
package org.bukkit;

public class Chunk {
    public boolean load() { return true; }
}
