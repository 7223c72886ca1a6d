// Stand-in of Bukkit's Material: the blocks and items the plug-in names, AIR for empty blocks, and
// DIAMOND and STONE for the console's items.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, GOLDEN_AXE, RED_WOOL, BLUE_WOOL, BEACON, GLOWSTONE, CHEST, EMERALD_BLOCK, BARRIER, TOTEM_OF_UNDYING,
    IRON_BLOCK, WHITE_STAINED_GLASS, RED_STAINED_GLASS, BLUE_STAINED_GLASS
}
