// Stand-in of Bukkit's PlayerInteractEvent: a player clicks a block with the item in hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    final Action action; final ItemStack item; final Block block;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block block) { super(player); this.action = action; this.item = item; this.block = block; }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return block; }
}
