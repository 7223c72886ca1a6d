// Stand-in of Bukkit's ItemMeta: an item's display name and lore; equal when both are.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A class with public name and lore fields here, whereas Bukkit's ItemMeta is an interface.
 */
public class ItemMeta {
    public String name; public List<String> lore;

    public String getDisplayName() { return name == null ? "" : name; }
    public void setDisplayName(String name) { this.name = name; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public ItemMeta clone() { ItemMeta m = new ItemMeta(); m.name = name; m.setLore(lore); return m; }
    @Override public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore); }
    @Override public int hashCode() { return Objects.hash(name, lore); }
}
