// Stand-in of Bukkit's Particle: dust with its options; particles change nothing on the stand-in server.
package org.bukkit;

public enum Particle {
    DUST;

    public static class DustOptions {
        public final Color color; public final float size;
        public DustOptions(Color color, float size) { this.color = color; this.size = size; }
    }
}
