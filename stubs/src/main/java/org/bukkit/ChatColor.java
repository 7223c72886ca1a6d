// Stand-in of Bukkit's ChatColor: turns '&' codes into section-sign colour codes, and strips them for the console.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == alt && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(c[i + 1])) >= 0) { c[i] = '\u00a7'; c[i + 1] = Character.toLowerCase(c[i + 1]); }
        }
        return new String(c);
    }

    public static String stripColor(String text) { return text == null ? null : text.replaceAll("\u00a7[0-9a-fk-orx]", ""); }
}
