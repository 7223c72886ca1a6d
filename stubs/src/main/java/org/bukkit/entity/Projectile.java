// Stand-in of Bukkit's Projectile: an arrow or the like, with the entity that shot it.
package org.bukkit.entity;

public class Projectile implements Entity {
    final Entity shooter;
    public Projectile(Entity shooter) { this.shooter = shooter; }
    public Entity getShooter() { return shooter; }
}
