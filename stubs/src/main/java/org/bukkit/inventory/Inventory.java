// Stand-in of Bukkit's Inventory: numbered slots, empty ones null, with a type and a title.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    final ItemStack[] items; final InventoryType type; final String title;

    public Inventory(InventoryType type, int size, String title) { this.type = type; items = new ItemStack[size]; this.title = title; }
    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
}
