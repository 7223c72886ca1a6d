// Stand-in of Bukkit's InventoryView: an inventory open for a player, titled as the inventory.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    final Inventory top; final Player player;

    public InventoryView(Inventory top, Player player) { this.top = top; this.player = player; }
    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }
    public String getTitle() { return top.title; }
}
