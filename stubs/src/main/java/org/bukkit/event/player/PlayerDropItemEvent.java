// Stand-in of Bukkit's PlayerDropItemEvent: a player drops the held item; uncancelled, it leaves the hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
    public PlayerDropItemEvent(Player player) { super(player); }
}
