// Stand-in of Bukkit's EntityResurrectEvent: fired at health 0, cancelled unless a totem is held; uncancelled, the
// entity lives on.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event {
    final Entity entity;
    public EntityResurrectEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
}
