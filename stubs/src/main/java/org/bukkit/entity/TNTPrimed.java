// Stand-in of Bukkit's TNTPrimed: lit TNT, with the entity that lit it.
package org.bukkit.entity;

public class TNTPrimed implements Entity {
    final Entity source;
    public TNTPrimed(Entity source) { this.source = source; }
    public Entity getSource() { return source; }
}
