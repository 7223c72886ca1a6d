// Stand-in of Bukkit's EntityDamageEvent: damage of a cause; the final damage is the damage as the handlers
// leave it, less what the player's absorption soaks.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK, VOID }

    final Entity entity; final DamageCause cause; final double absorption; double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { this.entity = entity; this.cause = cause; this.damage = damage; absorption = entity instanceof Player p ? p.absorption : 0; }
    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public double getFinalDamage() { return damage - Math.min(absorption, damage); }
    public void setDamage(double damage) { this.damage = damage; }
}
