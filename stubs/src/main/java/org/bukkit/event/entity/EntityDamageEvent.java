// Stand-in of Bukkit's EntityDamageEvent: damage of a cause; the final damage is the damage as the handlers leave it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK, VOID }

    final Entity entity; final DamageCause cause; double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { this.entity = entity; this.cause = cause; this.damage = damage; }
    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getFinalDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
}
