// Stand-in of Bukkit's AreaEffectCloud: a lingering potion cloud, with the entity that threw it.
package org.bukkit.entity;

public class AreaEffectCloud implements Entity {
    final Entity source;
    public AreaEffectCloud(Entity source) { this.source = source; }
    public Entity getSource() { return source; }
}
