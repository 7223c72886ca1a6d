// Stand-in of Bukkit's PlayerTeleportEvent: a teleport and its cause; uncancelled, the server moves the player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    public enum TeleportCause { SPECTATE }

    final TeleportCause cause;
    public PlayerTeleportEvent(Player player, TeleportCause cause) { super(player); this.cause = cause; }
    public TeleportCause getCause() { return cause; }
}
