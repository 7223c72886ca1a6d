// Stand-in of Bukkit's PlayerEvent: something a player does.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    final Player player;
    protected PlayerEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}
