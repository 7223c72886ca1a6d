// Stand-in of Bukkit's InventoryClickEvent: a click on a raw slot of the open view (the top inventory first, then
// the player's own); uncancelled, the server moves the item.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    final int rawSlot;
    public InventoryClickEvent(InventoryView view, int rawSlot) { super(view); this.rawSlot = rawSlot; }
    public Player getWhoClicked() { return getPlayer(); }
    public int getRawSlot() { return rawSlot; }
}
