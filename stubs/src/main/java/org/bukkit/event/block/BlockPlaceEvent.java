// Stand-in of Bukkit's BlockPlaceEvent: a player places a block; uncancelled, the server sets it.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
    final Player player;
    public BlockPlaceEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}
