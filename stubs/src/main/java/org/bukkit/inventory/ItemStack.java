// Stand-in of Bukkit's ItemStack: a type, an amount and a meta with name and lore; equal when all of them are.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    final Material type; public final int amount; ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    /**
     * Any meta set counts here, even one with no name or lore; Bukkit treats an empty meta as
     * none.
     */
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    @Override public ItemStack clone() { ItemStack s = new ItemStack(type, amount); s.setItemMeta(meta); return s; }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && type == s.type && amount == s.amount && Objects.equals(meta, s.meta); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() { return (meta != null && meta.name != null ? ChatColor.stripColor(meta.name) : type.name()) + (amount > 1 ? " x" + amount : ""); }
}
