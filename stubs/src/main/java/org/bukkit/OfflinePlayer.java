// Stand-in of Bukkit's OfflinePlayer: a player known by name and id, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    final String name; final UUID id;

    public OfflinePlayer(String name, UUID id) { this.name = name; this.id = id; }
    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
}
