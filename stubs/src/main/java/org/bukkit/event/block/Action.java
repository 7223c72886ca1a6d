// Stand-in of Bukkit's Action: the block clicks the wand and the beacon guard tell apart.
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
