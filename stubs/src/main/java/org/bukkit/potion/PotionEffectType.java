// Stand-in of Bukkit's PotionEffectType: the effects a totem's revival gives.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION, FIRE_RESISTANCE, ABSORPTION }
