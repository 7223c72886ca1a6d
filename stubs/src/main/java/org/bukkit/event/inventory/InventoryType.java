// Stand-in of Bukkit's InventoryType: a player's own inventory views and the container the GUIs and chests use.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, CRAFTING, PLAYER }
