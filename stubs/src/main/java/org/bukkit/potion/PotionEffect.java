// Stand-in of Bukkit's PotionEffect: an active effect of a player.
package org.bukkit.potion;

public class PotionEffect {
    final PotionEffectType type;
    public PotionEffect(PotionEffectType type) { this.type = type; }
    public PotionEffectType getType() { return type; }
}
