// Stand-in of Bukkit's Server: the one stand-in server, holding its plug-ins, players, world and scheduler. Beside
// the members the plug-in calls it does the server's own part: loading plug-ins from plugin.yml, joins and quits,
// command dispatch, and the damage, revival, death and respawn of players.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final World world = new World("world");
    /** Everything the console received or ran, in order. */
    public final List<String> console = new ArrayList<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    final File folder;
    final CommandSender consoleSender = new CommandSender() {
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { console.add(ChatColor.stripColor(message)); System.out.println("[console] " + console.get(console.size() - 1)); }
    };

    /** The server keeps its plug-ins' folders in plugins/ under the given folder. */
    public Server(File folder) { this.folder = folder; Bukkit.server = this; }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return world.name.equals(name) ? world : null; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public CommandSender getConsoleSender() { return consoleSender; }
    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(p -> p.online).toList(); }
    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null ? p : new OfflinePlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer(null, id);
    }

    public Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public void broadcastMessage(String message) { for (Player p : getOnlinePlayers()) p.sendMessage(message); }

    /** Runs the plug-in command named by the first word; any other line is only recorded as run by the console. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] a = line.split(" ");
        PluginCommand c = getPluginCommand(a[0]);
        if (c != null) return c.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
        console.add("/" + line); System.out.println("[console] ran /" + line);
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] a = line.split(" ", -1);
        PluginCommand c = getPluginCommand(a[0]);
        return c == null ? List.of() : c.tabComplete(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    /** Creates the main class named by the plugin.yml on the class path and registers it with its commands. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        return add((String) yml.get("name"), plugin, ((Map<String, ?>) yml.getOrDefault("commands", Map.of())).keySet());
    }

    public JavaPlugin add(String name, JavaPlugin plugin, Collection<String> commandNames) {
        plugin.init(name, new File(folder, "plugins/" + name));
        for (String c : commandNames) commands.put(c.toLowerCase(), new PluginCommand());
        pluginManager.plugins.put(name, plugin);
        return plugin;
    }

    public void enable() { for (JavaPlugin p : pluginManager.plugins.values()) p.onEnable(); }
    public void stop() { for (JavaPlugin p : pluginManager.plugins.values()) p.onDisable(); }

    /** The player of that name, who joins (at 0.5 64 0.5, with the offline-mode id) or comes back if not online. */
    public Player join(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null) players.put(name.toLowerCase(), p = new Player(name, getOfflinePlayer(name).getUniqueId(), spawn()));
        p.online = true;
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.view = null; p.online = false;
    }

    /** A hit by an entity, or damage of a cause with no attacker: absorption and then health take what the handlers leave. */
    public EntityDamageEvent damage(Player victim, Entity damager, EntityDamageEvent.DamageCause cause, double amount) {
        EntityDamageEvent e = damager == null ? new EntityDamageEvent(victim, cause, amount) : new EntityDamageByEntityEvent(damager, victim, cause, amount);
        pluginManager.callEvent(e);
        if (e.isCancelled()) return e;
        victim.absorption -= e.getDamage() - e.getFinalDamage(); victim.health = Math.max(0, victim.health - e.getFinalDamage());
        if (damager instanceof Player killer) victim.killer = killer;
        if (victim.health == 0) die(victim);
        return e;
    }

    /** Health reached 0: a totem in either hand, or a handler that uncancels the resurrect, keeps the player alive. */
    public void die(Player p) {
        PlayerInventory inv = p.inventory;
        int totem = isTotem(inv.getItemInMainHand()) ? 0 : isTotem(inv.getItemInOffHand()) ? 40 : -1;
        EntityResurrectEvent r = new EntityResurrectEvent(p);
        r.setCancelled(totem < 0);
        pluginManager.callEvent(r);
        if (!r.isCancelled()) {
            if (totem >= 0) inv.setItem(totem, null);
            p.health = 1;
            for (PotionEffectType t : PotionEffectType.values()) p.effects.add(new PotionEffect(t));
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inv.getContents()) if (s != null) drops.add(s);
        PlayerDeathEvent d = new PlayerDeathEvent(p, drops);
        pluginManager.callEvent(d);
        if (!d.keepInventory) inv.clear();
        p.health = 20; p.killer = null;
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, spawn());
        pluginManager.callEvent(respawn);
        p.teleport(respawn.getRespawnLocation());
    }

    /** Where players join and, unless a handler says otherwise, respawn. */
    Location spawn() { return new Location(world, 0.5, 64, 0.5); }

    static boolean isTotem(ItemStack s) { return s != null && s.getType() == Material.TOTEM_OF_UNDYING; }
}
