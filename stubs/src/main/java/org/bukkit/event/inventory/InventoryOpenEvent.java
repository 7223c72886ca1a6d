// Stand-in of Bukkit's InventoryOpenEvent: cancelled, the inventory stays shut.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent {
    public InventoryOpenEvent(InventoryView view) { super(view); }
}
