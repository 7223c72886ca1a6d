// Stand-in of Bukkit's Player: one player of the stand-in server and all of their state. What they receive
// (chat, titles, a changed action bar, an opened inventory) is kept colour-stripped and printed on the console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * State lives in public fields that the accessors read and write as given.
 */
public class Player extends OfflinePlayer implements Entity, CommandSender {
    public boolean op, online, allowFlight, flying;
    public Location location;
    public GameMode gameMode = GameMode.SURVIVAL;
    public double health = 20, absorption;
    public int foodLevel = 20, fireTicks;
    public float fallDistance;
    public Vector velocity;
    public Player killer;
    public InventoryView view;
    public final PlayerInventory inventory = new PlayerInventory();
    public final List<PotionEffect> effects = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public String title = "", actionBar = "";

    public Player(String name, UUID id, Location location) { super(name, id); this.location = location; }

    /** A line on the console, under the player's name. */
    public void print(String text) { System.out.println("[" + getName() + "] " + text); }
    /**
     * Only op counts and the permission is ignored, unlike Bukkit, which checks the player's
     * permissions.
     */
    public boolean hasPermission(String permission) { return op; }
    public void sendMessage(String message) { messages.add(ChatColor.stripColor(message)); print(messages.get(messages.size() - 1)); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { this.title = ChatColor.stripColor(title + " / " + subtitle); print("title: " + this.title); }

    public void sendActionBar(String message) {
        String bar = ChatColor.stripColor(message);
        if (!bar.equals(actionBar)) print("action bar: " + bar);
        actionBar = bar;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Fires no teleport event, unlike Bukkit, which calls PlayerTeleportEvent first.
     */
    public void teleport(Location to) { location = to.clone(); }
    public boolean isOnline() { return online; }
    public Player getKiller() { return killer; }
    public PlayerInventory getInventory() { return inventory; }

    /** Opens a view of the inventory unless a handler cancels the open; a view already open is closed first. */
    public InventoryView openInventory(Inventory inv) {
        InventoryView v = new InventoryView(inv, this);
        InventoryOpenEvent e = new InventoryOpenEvent(v);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return null;
        closeInventory();
        view = v;
        StringBuilder shown = new StringBuilder("opens " + ChatColor.stripColor(v.getTitle()) + ":");
        ItemStack[] items = inv.getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) shown.append(" ").append(i).append("=").append(items[i]);
        print(shown.toString());
        return v;
    }

    public void closeInventory() {
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view = null;
    }

    public double getHealth() { return health; }
    /**
     * Keeps any value, unlike Bukkit, which throws outside 0 to the maximum health.
     */
    public void setHealth(double health) { this.health = health; }
    public void setAbsorptionAmount(double absorption) { this.absorption = absorption; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
    /**
     * Gives 20 for any attribute, unlike Bukkit, which reads the player's own.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return new AttributeInstance(20); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }
    public void removePotionEffect(PotionEffectType type) { effects.removeIf(e -> e.getType() == type); }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    /**
     * Unlike Bukkit, flying is set even while allowFlight is false.
     */
    public void setFlying(boolean flying) { this.flying = flying; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
}
