// Stand-in of Bukkit's PlayerInventory: 36 storage slots, 4 armour slots (36-39) and the off hand (40); the main
// hand is slot 0.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(InventoryType.PLAYER, 41, "Inventory"); }

    /** Each item goes into the first empty storage slot; the items with no room left are given back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < add.length; k++) {
            int empty = Arrays.asList(items).subList(0, 36).indexOf(null);
            if (empty < 0) left.put(k, add[k]); else items[empty] = add[k];
        }
        return left;
    }

    public ItemStack getItemInMainHand() { return items[0]; }
    public ItemStack getItemInOffHand() { return items[40]; }
    public void clear() { Arrays.fill(items, null); }
    public void setContents(ItemStack[] contents) { clear(); System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length)); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
    public void setArmorContents(ItemStack[] armor) { for (int i = 0; i < 4; i++) items[36 + i] = armor == null ? null : armor[i]; }
}
