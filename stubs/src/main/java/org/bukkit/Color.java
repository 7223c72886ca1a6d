// Stand-in of Bukkit's Color: the three colours the plug-in gives its particles.
package org.bukkit;

public final class Color {
    public static final Color WHITE = new Color(0xFFFFFF), RED = new Color(0xFF0000), BLUE = new Color(0x0000FF);
    public final int rgb;
    private Color(int rgb) { this.rgb = rgb; }
}
