// Stand-in of Bukkit's Sound: the sounds the plug-in plays; playing one changes nothing.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_GENERIC_EXPLODE, ENTITY_PLAYER_DEATH, ENTITY_ARROW_HIT_PLAYER,
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL
}
