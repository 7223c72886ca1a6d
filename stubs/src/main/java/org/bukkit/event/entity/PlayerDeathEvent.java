// Stand-in of Bukkit's PlayerDeathEvent: a player died; the server drops what is left in the drops unless the
// inventory is kept.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    final Player player; final List<ItemStack> drops;
    public int droppedExp; public boolean keepInventory, keepLevel;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) { this.player = player; this.drops = drops; }
    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    public void setDroppedExp(int exp) { droppedExp = exp; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
    public void setKeepLevel(boolean keep) { keepLevel = keep; }
}
