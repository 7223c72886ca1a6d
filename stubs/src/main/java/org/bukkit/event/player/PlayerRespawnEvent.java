// Stand-in of Bukkit's PlayerRespawnEvent: a dead player comes back, at the location the handlers leave.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    Location location;

    public PlayerRespawnEvent(Player player, Location location) { super(player); this.location = location; }
    public Location getRespawnLocation() { return location; }
    public void setRespawnLocation(Location location) { this.location = location; }
}
