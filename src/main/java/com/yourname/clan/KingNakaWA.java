/*
 * Runs a two-team capture-the-zone event on a Bukkit server. Admins put players into red or blue
 * sets and mark spawns and cuboid zones through one command and a chest-style menu; a countdown
 * task then starts the game. During play, damage that would kill a team member becomes a timed
 * spectator wait instead of a real death, inventories are snapshotted and restored, and block,
 * drop and container actions are blocked. A once-per-second task advances respawn timers, zone
 * capture and scores, and a quarter-second task draws the status bar. stopGame tears this down,
 * restores changed blocks, hands out rewards and prints a summary. State lives in fields and the
 * config, and a placeholder expansion reads it.
 */
package com.yourname.clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The plugin object is its own command executor, tab completer and event listener, all registered
 * in onEnable, so every handler and scheduled task shares these fields on the server thread.
 */
public class KingNakaWA extends JavaPlugin implements CommandExecutor, Listener, TabCompleter {

    /**
     * Members are held by UUID so a player can be assigned while offline; the redteam and blueteam
     * commands remove the UUID from the other set first, so a UUID sits in at most one set.
     */
    private final Set<UUID> redTeam = new HashSet<>();
    private final Set<UUID> blueTeam = new HashSet<>();

    /**
     * Corner block locations picked with the wand, keyed by the admin who clicked; menu slot 13
     * needs both of that admin's corners before it saves a zone.
     */
    private final Map<UUID, Location> wandPos1 = new HashMap<>();
    private final Map<UUID, Location> wandPos2 = new HashMap<>();

    /**
     * Cloned inventory and armor snapshots, filled at game start or at a first death and applied
     * again on each respawn; restorePlayerInventory hands them back and removes them on quit or
     * stop.
     */
    private final Map<UUID, ItemStack[]> savedInv = new HashMap<>();
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();

    /**
     * Kill and death counts feed only the end summary. A respawnQueue entry maps a waiting player
     * to the seconds left, and having an entry is also what the move, teleport and damage handlers
     * treat as "dead".
     */
    private final Map<UUID, Integer> playerKills = new HashMap<>();
    private final Map<UUID, Integer> playerDeaths = new HashMap<>();
    private final Map<UUID, Integer> respawnQueue = new HashMap<>();

    /**
     * Read by the placeholder expansion. isStarting covers the countdown and isRunning the game;
     * the countdown task clears isStarting before startGame sets isRunning.
     */
    public boolean isRunning = false;
    public boolean isStarting = false; 
    
    /**
     * timeRemaining is in seconds and drops by one each game tick; each score grows by one per
     * owned zone per second.
     */
    private int timeRemaining = 0;
    private int redScore = 0;
    private int blueScore = 0;

    /**
     * Handles kept so stop, reset and shutdown can cancel the scheduled tasks.
     */
    private BukkitRunnable startTask; 
    private BukkitRunnable gameTask;
    private BukkitRunnable actionBarTask;
    /**
     * Rebuilt from the arenas config section at every game start and emptied when the game stops.
     */
    private List<ControlPoint> activePoints = new ArrayList<>();

    /**
     * saveDefaultConfig writes the bundled config only when none exists; getCommand("king")
     * depends on the command being declared in plugin.yml.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        getCommand("king").setExecutor(this);
        getCommand("king").setTabCompleter(this);
        getServer().getPluginManager().registerEvents(this, this);
       
        // The expansion class extends a PlaceholderAPI type, so it is created and registered only
        // when that plugin is present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new KingPlaceholder(this).register();
        }

        getLogger().info("=========================================");
        getLogger().info(" KingNakaWA v1.0.0 (English Version) loaded!");
        getLogger().info(" Ultimate Anti-Death & KOTH System Active");
        getLogger().info("=========================================");
    }

    /**
     * The countdown is cancelled first so it cannot start a game during shutdown; stopGame then
     * restores blocks and inventories, and returns at once if no game is running.
     */
    @Override
    public void onDisable() {
        if (isStarting && startTask != null) try { startTask.cancel(); } catch (Exception e) {}
        stopGame(true);
    }

    /**
     * Turns '&' colour codes into section-sign codes; the menu titles are matched against the same
     * colorized strings, so both sides must go through this method.
     */
    private String colorize(String text) { return ChatColor.translateAlternateColorCodes('&', text); }
    private String prefix() { return colorize("&8[&eKing&8] &7"); }

    private void playError(Player player) { player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f); }
    private void playSuccess(Player player) { player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f); }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Players without king.admin get no suggestions, which keeps the subcommand list hidden.
        if (!sender.hasPermission("king.admin")) return new ArrayList<>();
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> subCmds = Arrays.asList("help", "admin", "wand", "redteam", "blueteam", "removeteam", "addcmd", "clearcmd", "reset", "reload", "start", "stop");
            // Prefix match ignoring case; for example "re" offers redteam, removeteam, reset and
            // reload.
            for (String s : subCmds) if (s.toLowerCase().startsWith(args[0].toLowerCase())) completions.add(s);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("redteam") || args[0].equalsIgnoreCase("blueteam") || args[0].equalsIgnoreCase("removeteam"))) {
            // For the three team subcommands, names of every player the server has seen are
            // offered; entries with no known name are skipped.
            for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                if (op.getName() != null && op.getName().toLowerCase().startsWith(args[1].toLowerCase())) completions.add(op.getName());
            }
        }
        return completions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders and players without permission get nothing; returning true stops Bukkit
        // from printing the usage text.
        if (!(sender instanceof Player p)) return true;
        if (!p.hasPermission("king.admin")) return true;

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            p.sendMessage(colorize("&8&m--------------------------------"));
            p.sendMessage(colorize(" &e&lKOTH Event Manager &8- &7(Admin Only)"));
            p.sendMessage(colorize(" &7/king admin &8- &fOpen setup GUI"));
            p.sendMessage(colorize(" &7/king wand &8- &fGet selection wand"));
            p.sendMessage(colorize(" &7/king redteam <player> &8- &cAdd player to Red Team"));
            p.sendMessage(colorize(" &7/king blueteam <player> &8- &9Add player to Blue Team"));
            p.sendMessage(colorize(" &7/king removeteam <player> &8- &7Remove player from team"));
            p.sendMessage(colorize(" &7/king addcmd <command> &8- &fAdd reward command"));
            p.sendMessage(colorize(" &7/king clearcmd &8- &cClear reward commands"));
            p.sendMessage(colorize(" &7/king reset &8- &cReset all arenas and teams"));
            p.sendMessage(colorize(" &7/king start &8- &aStart countdown"));
            p.sendMessage(colorize(" &7/king stop &8- &4Stop event/Cancel countdown"));
            p.sendMessage(colorize("&8&m--------------------------------"));
            return true;
        }

        // Subcommands not listed here fall through the switch and do nothing.
        switch (args[0].toLowerCase()) {
            case "admin": openAdminGUI(p); break;
            
            case "wand": 
                // The interact handler knows the wand only by being a golden axe whose display
                // name contains "KOTH Wand", so the name set here has to keep that text.
                ItemStack wand = new ItemStack(Material.GOLDEN_AXE);
                ItemMeta meta = wand.getItemMeta();
                meta.setDisplayName(colorize("&e&lKOTH Wand &7(Selection Wand)"));
                meta.setLore(Arrays.asList(colorize("&7Left-Click: &fSelect Pos 1"), colorize("&7Right-Click: &fSelect Pos 2")));
                wand.setItemMeta(meta);
                p.getInventory().addItem(wand);
                p.sendMessage(prefix() + colorize("Received the KOTH Wand!"));
                break;
                
            case "redteam":
                if (args.length < 2) return true;
                // The reply uses the typed argument when the server has no name on record for that
                // UUID.
                OfflinePlayer tRed = Bukkit.getOfflinePlayer(args[1]);
                // Removing from blue before adding to red is what keeps each UUID in only one
                // team.
                blueTeam.remove(tRed.getUniqueId()); redTeam.add(tRed.getUniqueId());
                p.sendMessage(prefix() + colorize("&aAdded &f" + (tRed.getName() != null ? tRed.getName() : args[1]) + " &ato the &cRed Team&a!"));
                playSuccess(p);
                break;
                
            case "blueteam":
                if (args.length < 2) return true;
                OfflinePlayer tBlue = Bukkit.getOfflinePlayer(args[1]);
                redTeam.remove(tBlue.getUniqueId()); blueTeam.add(tBlue.getUniqueId());
                p.sendMessage(prefix() + colorize("&aAdded &f" + (tBlue.getName() != null ? tBlue.getName() : args[1]) + " &ato the &9Blue Team&a!"));
                 playSuccess(p);
                break;
                
            case "removeteam": 
                if (args.length < 2) return true;
                OfflinePlayer tRem = Bukkit.getOfflinePlayer(args[1]);
                // Removing from both sets works whichever team the player was in, and does nothing
                // if neither.
                redTeam.remove(tRem.getUniqueId()); blueTeam.remove(tRem.getUniqueId());
                p.sendMessage(prefix() + colorize("&7Removed &f" + (tRem.getName() != null ? tRem.getName() : args[1]) + " &7from the event."));
                 playSuccess(p);
                break;

            case "addcmd":
                if (args.length < 2) return true;
                // Joins every word after the subcommand and strips one leading slash; for example
                // "/king addcmd /give %player% diamond 5" stores "give %player% diamond 5", and
                // %player% is replaced with each winner's name when rewards run.
                String cmdString = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                if (cmdString.startsWith("/")) cmdString = cmdString.substring(1);
                // The list is read, extended and written back because getStringList returns a list
                // that is separate from the config.
                List<String> cmds = getConfig().getStringList("reward_commands");
                cmds.add(cmdString);
                getConfig().set("reward_commands", cmds);
                saveConfig();
                p.sendMessage(prefix() + colorize("&aAdded reward command: &f/" + cmdString));
                break;
                
            case "clearcmd":
                getConfig().set("reward_commands", new ArrayList<>());
                saveConfig();
                p.sendMessage(prefix() + colorize("&cCleared all reward commands!"));
                break;

            case "reload":
                reloadConfig();
                p.sendMessage(prefix() + colorize("&aConfig reloaded successfully!"));
                 playSuccess(p);
                break;

            case "reset":
                // The game is force-stopped before the sets are emptied, because stopGame uses
                // team membership to find whose inventory and state to restore.
                if (isRunning) stopGame(true);
                if (isStarting && startTask != null) { isStarting = false; startTask.cancel(); }
                redTeam.clear();
                blueTeam.clear();
                // Setting the section to null deletes every saved zone, so slot 13 numbers the
                // next zone point1 again.
                getConfig().set("arenas", null);
                saveConfig();
                p.sendMessage(prefix() + colorize("&aAll teams and arenas have been reset!"));
                p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                break;

            case "start":
                // Refuses while a countdown or game is active so two countdown tasks are never
                // scheduled at once.
                if (!isRunning && !isStarting) startCountdown();
                else { p.sendMessage(prefix() + colorize("&cEvent is already running or counting down!")); return true; } 
                break;
                
            case "stop":
                // During a countdown, stop cancels only the countdown; otherwise stopGame(true)
                // ends any running game with no winner or rewards, and does nothing when no game
                // runs.
                if (isStarting) {
                    isStarting = false;
                    if (startTask != null) startTask.cancel();
                    Bukkit.broadcastMessage(prefix() + colorize("&cAdmin has cancelled the countdown!"));
                    return true;
                }
                stopGame(true); // True = Force stop without winners
                p.sendMessage(prefix() + colorize("&cForce stopped the event!")); 
                break;
        }
        return true;
    }

    private void openAdminGUI(Player p) {
        // The menu has no holder, so onAdminGUIClick recognises it only by this colorized title;
        // the slot numbers set below must match the cases there.
        Inventory gui = Bukkit.createInventory(null, 27, colorize("&8[&eKOTH Manager&8]"));
        // The point count is the number of direct keys under arenas, zero when the section is
        // absent.
        int currentPoints = getConfig().contains("arenas") ? getConfig().getConfigurationSection("arenas").getKeys(false).size() : 0;

        gui.setItem(10, createItem(Material.RED_WOOL, "&cSet Red Spawn", "&7Click to set Red Team spawn here"));
        gui.setItem(11, createItem(Material.BLUE_WOOL, "&9Set Blue Spawn", "&7Click to set Blue Team spawn here"));
        gui.setItem(12, createItem(Material.BEACON, "&eSet End Spawn", "&7Click to set the end-game warp point here"));
        gui.setItem(13, createItem(Material.GLOWSTONE, "&aAdd Domination Point", "&7Select Pos 1 and 2 with the Wand first\n&7Current Points: &e" + currentPoints));
        gui.setItem(15, createItem(Material.CHEST, "&6Set Item Rewards", "&7Click to open the reward inventory\n&7Current reward commands: &e" + getConfig().getStringList("reward_commands").size()));
        // The icon reflects the state at the moment the menu opens; the click handler checks the
        // state again when clicked.
        gui.setItem(16, createItem(!isRunning && !isStarting ? Material.EMERALD_BLOCK : Material.BARRIER, 
                                   !isRunning && !isStarting ? "&aStart Countdown (START)" : "&cForce Stop Event", "&7Click to execute"));
        p.openInventory(gui);
    }

    /**
     * Lore text is split on "\n" into separate lines, each colorized; "&7a\n&7b" gives two lore
     * lines.
     */
    private ItemStack createItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(colorize(name));
        List<String> loreList = new ArrayList<>();
        for (String line : lore.split("\n")) loreList.add(colorize(line));
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onAdminGUIClick(InventoryClickEvent e) {
        // Every click in a view with this title is cancelled, including clicks in the player's own
        // lower inventory, so no item can be taken or moved; those lower slots have raw numbers
        // from 27 up and match no case below.
        if (!e.getView().getTitle().equals(colorize("&8[&eKOTH Manager&8]"))) return;
        e.setCancelled(true);
        Player p = (Player) e.getWhoClicked();

        switch (e.getRawSlot()) {
            // The player's full current location, facing included, is stored as the spawn and
            // written to disk at once.
            case 10: getConfig().set("spawns.red", p.getLocation()); saveConfig(); p.sendMessage(prefix() + colorize("&aRed spawn set!")); p.closeInventory(); break;
            case 11: getConfig().set("spawns.blue", p.getLocation()); saveConfig(); p.sendMessage(prefix() + colorize("&aBlue spawn set!")); p.closeInventory(); break;
            case 12: getConfig().set("spawns.end", p.getLocation()); saveConfig(); p.sendMessage(prefix() + colorize("&aEnd spawn set!")); p.closeInventory(); break;
            case 13:
                // Both wand corners must be set by this same admin; the menu stays open so they
                // can go and select them.
                if (!wandPos1.containsKey(p.getUniqueId()) || !wandPos2.containsKey(p.getUniqueId())) { p.sendMessage(prefix() + colorize("&cYou must use /king wand to select an area first!")); return; }
                // The new id is one more than the current number of zones; with point1 and point2
                // saved, the next is point3.
                int nextId = getConfig().contains("arenas") ? getConfig().getConfigurationSection("arenas").getKeys(false).size() + 1 : 1;
                getConfig().set("arenas.point" + nextId + ".pos1", wandPos1.get(p.getUniqueId()));
                getConfig().set("arenas.point" + nextId + ".pos2", wandPos2.get(p.getUniqueId()));
                saveConfig(); p.sendMessage(prefix() + colorize("&aSuccessfully saved point &e" + nextId + "&a!")); p.closeInventory();
                break;
            case 15:
                Inventory rewardInv = Bukkit.createInventory(null, 27, colorize("&8[&6KOTH Item Rewards&8]"));
                // Saved reward items fill slots 0 onward in list order; an entry that is not an
                // ItemStack leaves its slot empty.
                if (getConfig().contains("rewards")) {
                    List<?> items = getConfig().getList("rewards");
                    for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof ItemStack) rewardInv.setItem(i, (ItemStack) items.get(i));
                }
                p.openInventory(rewardInv);
                break;
            // Acts on the live state rather than the icon: it starts a countdown when idle,
            // cancels a countdown in progress, or force-stops a running game.
            case 16: p.closeInventory(); if (!isRunning && !isStarting) startCountdown(); else { if (isStarting) { isStarting = false; if (startTask != null) startTask.cancel(); Bukkit.broadcastMessage(prefix() + colorize("&cCountdown cancelled!")); } else stopGame(true); } break;
        }
    }

    @EventHandler
    public void onRewardClose(InventoryCloseEvent e) {
        // Only non-empty slots are kept, in slot order, so gaps close up; closing the reward
        // inventory empty clears all item rewards.
        if (e.getView().getTitle().equals(colorize("&8[&6KOTH Item Rewards&8]"))) {
            List<ItemStack> list = new ArrayList<>();
            for (ItemStack item : e.getInventory().getContents()) if (item != null) list.add(item);
            getConfig().set("rewards", list); saveConfig();
            e.getPlayer().sendMessage(prefix() + colorize("&aRewards saved!"));
        }
    }

    @EventHandler
    public void onWandInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Any use of the wand is cancelled, air clicks and non-admins included, so it never strips
        // or damages blocks; only admins clicking a block record a corner.
        if (e.getItem() != null && e.getItem().getType() == Material.GOLDEN_AXE && e.getItem().hasItemMeta() && e.getItem().getItemMeta().getDisplayName().contains("KOTH Wand")) {
            e.setCancelled(true);
            if (!p.hasPermission("king.admin") || e.getClickedBlock() == null) return;
            // Left-click stores corner 1 and right-click corner 2, using the clicked block's
            // integer location.
            if (e.getAction() == Action.LEFT_CLICK_BLOCK) { wandPos1.put(p.getUniqueId(), e.getClickedBlock().getLocation()); p.sendMessage(prefix() + colorize("&aPos 1 set!")); }
            else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) { wandPos2.put(p.getUniqueId(), e.getClickedBlock().getLocation()); p.sendMessage(prefix() + colorize("&aPos 2 set!")); }
        }
    }

    // --- WORLDGUARD-LIKE PROTECTIONS ---

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent e) {
        // Protection applies only while a game runs. Team members may break nothing; anyone else
        // may break blocks except those of a zone's beacon structure.
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) { 
            e.setCancelled(true); 
            p.sendMessage(prefix() + colorize("&cYou cannot break blocks during the event!")); 
            return; 
        } 
        for (ControlPoint pt : activePoints) {
            if (pt.originalBlocks.containsKey(e.getBlock().getLocation())) { e.setCancelled(true); return; }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent e) { 
        // Only team members are stopped from placing; other players can still build during the
        // event.
        if (!isRunning) return; 
        Player p = e.getPlayer(); 
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) { 
            e.setCancelled(true); 
             p.sendMessage(prefix() + colorize("&cYou cannot place blocks during the event!")); 
        } 
    }

    @EventHandler
    public void onInteractBeacon(PlayerInteractEvent e) {
        if (!isRunning) return;
        // Right-clicking a beacon that belongs to a zone structure is cancelled, so its menu
        // cannot be opened and its effect changed; other beacons are left alone.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.BEACON) {
            for (ControlPoint pt : activePoints) {
                if (pt.originalBlocks.containsKey(e.getClickedBlock().getLocation())) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent e) {
        // Team members cannot drop items while a game runs, so nothing leaves an inventory that is
        // restored from a snapshot.
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) { 
            e.setCancelled(true); 
             p.sendMessage(prefix() + colorize("&cYou cannot drop items during the event! (Anti-Dupe)")); 
        } 
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!isRunning) return;
        // CRAFTING and PLAYER are the player's own inventory views; every other type, such as
        // chests or furnaces, is refused to team members during a game.
        Player p = (Player) e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
             InventoryType type = e.getInventory().getType();
             if (type != InventoryType.CRAFTING && type != InventoryType.PLAYER) {
                 e.setCancelled(true);
                 p.sendMessage(prefix() + colorize("&cYou cannot open containers during the event! (Anti-Dupe)"));
             }
        }
    }

    // --- RESPAWN & GHOST PLAYER DEFENSE ---
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // Does not check isRunning; the queue is emptied when a game stops, so it only acts during
        // play.
        if (respawnQueue.containsKey(e.getPlayer().getUniqueId())) {
            Location from = e.getFrom(); Location to = e.getTo(); if (to == null) return;
            // Any change of position is undone while facing is kept, so a waiting player can look
            // around but not move; moving from x=10.0 to 10.3 sends them back to 10.0 with the new
            // yaw and pitch.
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                Location lock = from.clone(); lock.setYaw(to.getYaw()); lock.setPitch(to.getPitch()); e.setTo(lock);
            }
        }
    }

    @EventHandler
    public void onSpectatorTeleport(PlayerTeleportEvent e) {
        // SPECTATE is the cause used when a spectator jumps to another player, so waiting players
        // cannot use spectator mode to scout.
        if (respawnQueue.containsKey(e.getPlayer().getUniqueId()) && e.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
            e.setCancelled(true);
             e.getPlayer().sendMessage(prefix() + colorize("&cYou are waiting to respawn. Teleporting to others is disabled!"));
        }
    }


    /**
     * Runs at HIGHEST so its verdict comes after lower-priority listeners: hits between enemy
     * members are forced through even if something cancelled them, and same-team hits follow the
     * friendly_fire setting.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPvPOverride(EntityDamageByEntityEvent e) {
        if (!isRunning) return;
        if (!(e.getEntity() instanceof Player)) return;

        Player victim = (Player) e.getEntity();
        Player attacker = null;

        // The attacker is traced through arrows and other projectiles, primed TNT and lingering
        // effect clouds; damage from other sources leaves the event as it was.
        if (e.getDamager() instanceof Player) attacker = (Player) e.getDamager();
        else if (e.getDamager() instanceof Projectile) { if (((Projectile)e.getDamager()).getShooter() instanceof Player) attacker = (Player) ((Projectile)e.getDamager()).getShooter(); }
        else if (e.getDamager() instanceof TNTPrimed) { if (((TNTPrimed)e.getDamager()).getSource() instanceof Player) attacker = (Player) ((TNTPrimed)e.getDamager()).getSource(); }
        else if (e.getDamager() instanceof AreaEffectCloud && ((AreaEffectCloud)e.getDamager()).getSource() instanceof Player) attacker = (Player) ((AreaEffectCloud)e.getDamager()).getSource();

        if (attacker == null) return;

        boolean vRed = redTeam.contains(victim.getUniqueId()); boolean aRed = redTeam.contains(attacker.getUniqueId());
        boolean vBlue = blueTeam.contains(victim.getUniqueId()); boolean aBlue = blueTeam.contains(attacker.getUniqueId());

        boolean vInGame = vRed || vBlue;
        boolean aInGame = aRed || aBlue;

        // If either side is not in a team, the event is left untouched.
        if (vInGame && aInGame) {
            // Yarışmadakiler birbirini vuruyorsa eğer
            boolean sameTeam = (vRed && aRed) || (vBlue && aBlue);
            boolean friendlyFire = getConfig().getBoolean("settings.friendly_fire", false);
            
            if (sameTeam) {
                if (!friendlyFire) {
                    e.setCancelled(true); 
                    // Damage is zeroed as well as cancelled, so a later listener that uncancels
                    // the event still deals no damage.
                    e.setDamage(0);
                } else {
                    e.setCancelled(false);
                }
            } else {
                // DÜŞMAN TAKIMLA VURUŞURSA KESİN ÖLDÜREBİLMELİ:
                e.setCancelled(false); 
            }
        }
    }

    /**
     * ignoreCancelled skips damage already cancelled by the time this runs, such as blocked
     * friendly fire.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFakeDeathDamage(EntityDamageEvent e) {
        if (!isRunning) return;
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();

        // Waiting spectators take no damage of any kind.
        if (respawnQueue.containsKey(p.getUniqueId())) { e.setCancelled(true); return; }
        if (!redTeam.contains(p.getUniqueId()) && !blueTeam.contains(p.getUniqueId())) return;
        
        // Void damage is a death at once, whatever the health, because the player would keep
        // falling.
        if (e.getCause() == EntityDamageEvent.DamageCause.VOID) {
            e.setCancelled(true);
            handlePlayerDeath(p, null);
            return;
        }

        // The final damage already has absorption taken off, e.g. 6 health, 4 absorption and 9
        // damage leave 1 health, while 10.1 damage leaves -0.1 and counts as a death.
        double finalDamageToHealth = e.getFinalDamage();

        // The 0.05 margin counts near-zero health as a death too; with 3.0 health and 2.96 damage,
        // 0.04 is left and the player is treated as killed.
        if ((p.getHealth() - finalDamageToHealth) <= 0.05) {
            
            // A held totem in either hand lets the damage through, so the server's own totem
            // rescue runs and no fake death is recorded.
            ItemStack mainHand = p.getInventory().getItemInMainHand();
            ItemStack offHand = p.getInventory().getItemInOffHand();
                
            // Elinde Totem of Undying varsa:
            if ((mainHand != null && mainHand.getType() == Material.TOTEM_OF_UNDYING) || 
                (offHand != null && offHand.getType() == Material.TOTEM_OF_UNDYING)) {
                // Sunucunun kendisinin (offHand dahil) totemi tüketmesine izin ver!
                return;
            }

            // Totem yoksa: hasarı iptal et ve sahte ölüm uygula
            e.setCancelled(true);
            // Health and state are reset before the death is handled, so the player spectates at
            // full health.
            resetPlayerState(p);
                
            // Only a direct player hit or a player's projectile names a killer; TNT and
            // effect-cloud kills count a death without a kill.
            Player killer = null;
            if (e instanceof EntityDamageByEntityEvent) {
                Entity damager = ((EntityDamageByEntityEvent) e).getDamager();
                if (damager instanceof Player) killer = (Player) damager;
                else if (damager instanceof Projectile && ((Projectile)damager).getShooter() instanceof Player) killer = (Player)((Projectile)damager).getShooter();
            }
            handlePlayerDeath(p, killer);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onResurrectFallback(EntityResurrectEvent e) {
        if (!isRunning) return;
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();

        // Uncancelling this event revives the entity as a totem would, so waiting players never
        // truly die.
        if (respawnQueue.containsKey(p.getUniqueId())) { e.setCancelled(false); return; }
        if (!redTeam.contains(p.getUniqueId()) && !blueTeam.contains(p.getUniqueId())) return;
        
        ItemStack mainHand = p.getInventory().getItemInMainHand();
        ItemStack offHand = p.getInventory().getItemInOffHand();
        
        // Eğer totem varsa
        if ((mainHand != null && mainHand.getType() == Material.TOTEM_OF_UNDYING) || 
            (offHand != null && offHand.getType() == Material.TOTEM_OF_UNDYING)) {
            return; // Totem doğal olarak işleyecek.
        }
        
        // Forcing a revival here keeps the inventory in place instead of the normal death path.
        e.setCancelled(false);
        // A revival adds regeneration, fire resistance and absorption after the handlers return,
        // so they are removed one tick later once applied.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (p.isOnline()) {
                 p.removePotionEffect(PotionEffectType.REGENERATION);
                 p.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
                 p.removePotionEffect(PotionEffectType.ABSORPTION);
            }
        }, 1L);
        
        resetPlayerState(p);
        // getKiller is the server's record of the last player who hurt this one, so kills through
        // any cause can still be credited here.
        handlePlayerDeath(p, p.getKiller());
    }

    /**
     * Brings the player back to full: health to the max-health attribute value, food to 20, fire,
     * fall distance and absorption to zero, and every potion effect removed.
     */
    private void resetPlayerState(Player p) {
        double maxHealth = p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        p.setHealth(maxHealth); p.setFoodLevel(20); p.setFireTicks(0); p.setFallDistance(0); p.setAbsorptionAmount(0);
        for (PotionEffect effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
    }

    private void handlePlayerDeath(Player p, Player killer) {
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_DEATH, 1f, 1f);
        // Each death adds one, starting from zero for a player with no entry.
        playerDeaths.put(p.getUniqueId(), playerDeaths.getOrDefault(p.getUniqueId(), 0) + 1);

        String deathMsg = prefix() + colorize("&c" + p.getName() + " &7has died!");

        // No kill is counted when the killer is the victim, such as one's own arrow.
        if (killer != null && killer != p) {
            playerKills.put(killer.getUniqueId(), playerKills.getOrDefault(killer.getUniqueId(), 0) + 1);
            deathMsg = prefix() + colorize("&c" + p.getName() + " &7was slain by &a" + killer.getName());
            killer.playSound(killer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1f, 1f);
        }

        for (Player online : Bukkit.getOnlinePlayers()) {
            // The death line goes only to members of either team and to admins.
            if (redTeam.contains(online.getUniqueId()) || blueTeam.contains(online.getUniqueId()) || online.hasPermission("king.admin")) {
                online.sendMessage(deathMsg);
            }
        }

        // Spectator mode, flight and zero velocity leave the player floating in place while the
        // move handler holds their position.
        p.setGameMode(GameMode.SPECTATOR);
        // The inventory is wiped while spectating; the copy saved at game start, or at the first
        // death of a player who joined later, comes back on respawn.
        if (!savedInv.containsKey(p.getUniqueId())) savePlayerInventory(p);
        // Clearing happens after the snapshot check, so a first death records the full inventory
        // before it is wiped.
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        p.setAllowFlight(true); p.setFlying(true); p.setVelocity(new Vector(0,0,0));

        // Anyone not in red goes to the blue spawn; if that spawn is missing from the config the
        // player stays where they died.
        Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
        if (spawn != null) p.teleport(spawn);

        // Defaults to 5. The game task shows 5, 4, 3, 2, 1 over five ticks and respawns on the
        // sixth, so the wait is between five and six seconds depending on when in the second the
        // death happened.
        int delay = getConfig().getInt("settings.respawn_delay_seconds", 5);
        respawnQueue.put(p.getUniqueId(), delay);
        p.sendTitle(colorize("&cYOU DIED!"), colorize("&7Respawning at base in &e" + delay + "s"), 0, 25, 0);
    }

  
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onRealDeathDrop(PlayerDeathEvent e) {
        // LOWEST priority runs this first, so later listeners already see the emptied drops.
        if (!isRunning) return;
        Player p = e.getEntity();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            // DeathEvent'de cancellable yok ama itemleri silmesi yetiyor.
            e.getDrops().clear(); e.setDroppedExp(0);
            // Keeping inventory and level means a real death loses nothing; the snapshot is still
            // applied later by the normal paths.
            e.setKeepInventory(true); e.setKeepLevel(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRealDeathFallback(PlayerRespawnEvent e) {
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            // Sends a team member who really died back to their own base; a missing spawn leaves
            // the server's choice in place.
            Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
            if (spawn != null) e.setRespawnLocation(spawn);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // A member who leaves mid-game is taken out of spectator mode, reset, given the snapshot
        // back and removed from both teams, so they are not in the event if they rejoin.
        if (isRunning && (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId()))) {
            if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(GameMode.SURVIVAL);
            // Removing the queue entry stops the game task from trying to respawn them.
            respawnQueue.remove(p.getUniqueId());
            resetPlayerState(p); restorePlayerInventory(p);
            redTeam.remove(p.getUniqueId()); blueTeam.remove(p.getUniqueId());
        }
    }

    private void savePlayerInventory(Player p) {
        ItemStack[] inv = p.getInventory().getContents(); ItemStack[] armor = p.getInventory().getArmorContents();
        ItemStack[] cloneInv = new ItemStack[inv.length]; ItemStack[] cloneArmor = new ItemStack[armor.length];
        // Each stack is cloned so later changes to the live inventory cannot alter the snapshot;
        // empty slots stay null.
        for(int i = 0; i < inv.length; i++) { if(inv[i] != null) cloneInv[i] = inv[i].clone(); }
        for(int i = 0; i < armor.length; i++) { if(armor[i] != null) cloneArmor[i] = armor[i].clone(); }
        savedInv.put(p.getUniqueId(), cloneInv); savedArmor.put(p.getUniqueId(), cloneArmor);
    }

    private void restorePlayerInventory(Player p) {
        if (savedInv.containsKey(p.getUniqueId())) {
            // Applying and then removing the snapshot means a second call for the same player does
            // nothing.
            p.getInventory().setContents(savedInv.get(p.getUniqueId())); p.getInventory().setArmorContents(savedArmor.get(p.getUniqueId()));
            savedInv.remove(p.getUniqueId()); savedArmor.remove(p.getUniqueId());
        }
    }

 // --- CONTROL POINT ENGINE ---
    private class ControlPoint {
        /**
         * Bounds are in block coordinates with the max side pushed out by one so whole blocks are
         * covered; owner and capturing hold "NONE", "RED" or "BLUE", and progress runs from 0 to
         * 100.
         */
        String name; double minX, minY, minZ, maxX, maxY, maxZ; double centerX, centerZ; World world;
        String owner = "NONE"; String capturing = "NONE"; double progress = 0;
        /**
         * originalBlocks records the first material seen at each changed location so restoreBlocks
         * can put it back; its keys are also what the block-break and beacon handlers protect.
         */
        Map<Location, Material> originalBlocks = new HashMap<>(); String currentBeaconColor = "";

        int beaconX, beaconZ;
        double particleX, particleZ;

        /**
         * The world comes from the first corner only. With corners (10,64,20) and (14,66,22), min
         * is (10,64,20), max (15,67,23), the centre 12.5 and 21.5, the beacon column 12 and 21,
         * and particles at 12.5 and 21.5.
         */
        public ControlPoint(String name, Location p1, Location p2) {
            this.name = name; this.world = p1.getWorld();
            minX = Math.min(p1.getX(), p2.getX()); minY = Math.min(p1.getY(), p2.getY()); minZ = Math.min(p1.getZ(), p2.getZ());
            maxX = Math.max(p1.getX(), p2.getX()) + 1.0; maxY = Math.max(p1.getY(), p2.getY()) + 1.0; maxZ = Math.max(p1.getZ(), p2.getZ()) + 1.0;
            centerX = (minX + maxX) / 2.0; centerZ = (minZ + maxZ) / 2.0;
            
            beaconX = (int) Math.floor(centerX);
            beaconZ = (int) Math.floor(centerZ);
            
            particleX = beaconX + 0.5;
            particleZ = beaconZ + 0.5;
        }

        public boolean isInside(Location loc) {
            // Bounds are inclusive on both sides and only count in the zone's own world.
            if (loc == null || loc.getWorld() == null || !loc.getWorld().equals(world)) return false;
            return loc.getX() >= minX && loc.getX() <= maxX && loc.getY() >= minY && loc.getY() <= maxY && loc.getZ() >= minZ && loc.getZ() <= maxZ;
        }

        /**
         * Called once per game second with the counts of surviving red and blue members inside.
         */
        public void tick(int rIn, int bIn) {
            // Equal counts, zero against zero included, freeze the zone as it is.
            if (rIn == bIn) return;
            // Progress moves 5 per extra player per second; three red against one blue moves it
            // 10.
            String dom = rIn > bIn ? "RED" : "BLUE"; int diff = Math.abs(rIn - bIn); double rate = 5.0 * diff; 
            // Progress rises only for the side already capturing; the other side must first drain
            // it to zero, which clears the owner and hands capturing to them. A blue-owned zone at
            // 100 with one extra red player needs 20 seconds to drain and 20 more to fill, and
            // blue keeps the ownership and scores until the drain ends.
            if (capturing.equals(dom)) { progress += rate; if (progress >= 100) { progress = 100; owner = dom; } } 
            else { progress -= rate; if (progress <= 0) { progress = 0; owner = "NONE"; capturing = dom; } }
        }

        public void setupBeacon() {
            // All pieces sit below the zone floor: with minY 64, iron at 61, the beacon at 62 and
            // the coloured glass at 63.
            int cx = beaconX; int cy = (int) minY - 1; int cz = beaconZ;
            
            // 3x3 iron_block temel
            for (int x = cx - 1; x <= cx + 1; x++) {
                for (int z = cz - 1; z <= cz + 1; z++) {
                    // The 3x3 iron layer under the beacon gives the beacon a base so its beam
                    // shows.
                    saveAndSet(x, cy - 2, z, Material.IRON_BLOCK);
                }
            }
            
            saveAndSet(cx, cy - 1, cz, Material.BEACON);
            
            // Places the white glass; the empty starting colour makes this first call always set a
            // block.
            updateBeaconColor("WHITE");
        }

        public void updateBeaconColor(String color) {
            // Skipping an unchanged colour avoids setting the block again every second.
            if (currentBeaconColor.equals(color)) return;
            currentBeaconColor = color;
            
            // Beaconun hemen üstüne renkli cam
            int cx = beaconX; int cy = (int) minY - 1; int cz = beaconZ;
            Material glass = Material.WHITE_STAINED_GLASS;
            // Any colour other than RED or BLUE gives white glass.
            if (color.equals("RED")) glass = Material.RED_STAINED_GLASS;
            else if (color.equals("BLUE")) glass = Material.BLUE_STAINED_GLASS;
            
            saveAndSet(cx, cy, cz, glass);
        }

        private void saveAndSet(int x, int y, int z, Material mat) {
            // Block coordinates with zero facing produce locations equal to the ones block events
            // report, so the lookups in the protection handlers match.
            Location loc = new Location(world, x, y, z);
            // Only the first material seen is kept, so repeated glass changes still restore the
            // block that was there before the game.
            if (!originalBlocks.containsKey(loc)) originalBlocks.put(loc, loc.getBlock().getType());
            loc.getBlock().setType(mat);
        }

        public void restoreBlocks() {
            // Puts back each recorded material, then clears the record so a second call does
            // nothing.
            for (Map.Entry<Location, Material> entry : originalBlocks.entrySet()) entry.getKey().getBlock().setType(entry.getValue());
            originalBlocks.clear();
        }

        public void drawParticles() {
            String targetColor = "WHITE"; 
            // An owner's colour overrides the capturing colour, so a red-owned zone being drained
            // by blue stays red.
            if (capturing.equals("RED")) targetColor = "RED"; else if (capturing.equals("BLUE")) targetColor = "BLUE";
            if (owner.equals("RED")) targetColor = "RED"; else if (owner.equals("BLUE")) targetColor = "BLUE";
            
            updateBeaconColor(targetColor);
            
            Color pColor = Color.WHITE; 
            if (targetColor.equals("RED")) pColor = Color.RED; else if (targetColor.equals("BLUE")) pColor = Color.BLUE;
            Particle.DustOptions dust = new Particle.DustOptions(pColor, 2.0F);
            
            // ALAN ÇERÇEVESİ (Base floor)
            double y = minY;
            // The floor outline is traced every half block along all four edges at the zone's
            // lowest height.
            for (double x = minX; x <= maxX; x += 0.5) { 
                world.spawnParticle(Particle.DUST, x, y, minZ, 1, dust); world.spawnParticle(Particle.DUST, x, y, maxZ, 1, dust); 
            }
            for (double z = minZ; z <= maxZ; z += 0.5) { 
                world.spawnParticle(Particle.DUST, minX, y, z, 1, dust); world.spawnParticle(Particle.DUST, maxX, y, z, 1, dust); 
            }
            
            // BEAMS (Vertical Towers)
            Particle.DustOptions beamDust = new Particle.DustOptions(pColor, 4.0F);
            // The vertical beam has 81 sample heights from the floor up 40 blocks, each with 5
            // spread particles.
            for (double by = minY; by <= minY + 40; by += 0.5) {
                world.spawnParticle(Particle.DUST, particleX, by, particleZ, 5, 0.4, 0.5, 0.4, beamDust);
            }
        }
    }


    private void startCountdown() {
        // Every spawn and at least one zone must be in the config; otherwise the whole server is
        // told and nothing starts.
        if (!getConfig().contains("spawns.red") || !getConfig().contains("spawns.blue") || !getConfig().contains("spawns.end") || !getConfig().contains("arenas")) { Bukkit.broadcastMessage(prefix() + colorize("&cAdmin has not set all required spawns/points!")); return; }
        
        Location rSp = getConfig().getLocation("spawns.red"); Location bSp = getConfig().getLocation("spawns.blue"); Location eSp = getConfig().getLocation("spawns.end");
        // Loading the chunks of spawns and zone corners ahead of time lets the later teleports and
        // block changes happen in loaded chunks.
        if (rSp != null) rSp.getChunk().load();
        if (bSp != null) bSp.getChunk().load();
        if (eSp != null) eSp.getChunk().load();
        
        ConfigurationSection sec = getConfig().getConfigurationSection("arenas");
        if (sec != null) { for (String key : sec.getKeys(false)) { Location p1 = getConfig().getLocation("arenas." + key + ".pos1"); Location p2 = getConfig().getLocation("arenas." + key + ".pos2"); if (p1 != null) p1.getChunk().load(); if (p2 != null) p2.getChunk().load(); } }

        // Defaults to 20 seconds.
        isStarting = true; int countdownTime = getConfig().getInt("settings.start_countdown_seconds", 20);
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        Bukkit.broadcastMessage(colorize(" &e&lDOMINATION WAR starts in &c" + countdownTime + " &e&lseconds!"));
        Bukkit.broadcastMessage(colorize(" &7Prepare yourself!"));
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        
        startTask = new BukkitRunnable() {
            int time = countdownTime;
            @Override
            public void run() {
                // Stops itself when isStarting was cleared by a stop, reset or shutdown.
                if (!isStarting) { cancel(); return; }
                if (time <= 0) { isStarting = false; startGame(); cancel(); return; }
                // With the default 20, announcements go out at 20, 10 and 5 to 1, and the game
                // starts on the run after the one showing 1, about 20 seconds in.
                if (time == 20 || time == 10 || time <= 5) {
                    Bukkit.broadcastMessage(prefix() + colorize("&eGame starting and warping in &c" + time + " &eseconds!"));
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                    }
                }
                time--;
            }
        };
        // Runs at once and then every 20 ticks, about once a second.
        startTask.runTaskTimer(this, 0L, 20L);
    }

    private void startGame() {
        // Init Control Points
        activePoints.clear(); savedInv.clear(); savedArmor.clear(); playerKills.clear(); playerDeaths.clear(); respawnQueue.clear();
        ConfigurationSection sec = getConfig().getConfigurationSection("arenas");
        for (String key : sec.getKeys(false)) {
            Location p1 = getConfig().getLocation("arenas." + key + ".pos1"); Location p2 = getConfig().getLocation("arenas." + key + ".pos2");
            // A zone whose corners read as null is skipped; each built point's beacon goes up at
            // once.
            if (p1 != null && p2 != null) { 
                ControlPoint pt = new ControlPoint(key, p1, p2); pt.setupBeacon(); activePoints.add(pt); 
            }
        }
        
        isRunning = true; redScore = 0; blueScore = 0;
        // Defaults to 300 seconds; the game ends on the first tick that finds it at zero.
        timeRemaining = getConfig().getInt("settings.time_limit_seconds", 300);

        Location rSpawn = getConfig().getLocation("spawns.red"); Location bSpawn = getConfig().getLocation("spawns.blue");
        // Online members are set to survival, reset, snapshotted after the reset and sent to their
        // base.
        for (UUID id : redTeam) {
            Player p = Bukkit.getPlayer(id);
            // Team members offline at start get no setup or saved inventory, but they stay in the
            // team set; their inventory is saved at their first death.
            if (p != null && p.isOnline()) { p.setGameMode(GameMode.SURVIVAL); resetPlayerState(p); savePlayerInventory(p); p.teleport(rSpawn); p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f); }
        }
        for (UUID id : blueTeam) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) { p.setGameMode(GameMode.SURVIVAL); resetPlayerState(p); savePlayerInventory(p); p.teleport(bSpawn); p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f); }
        }

        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        Bukkit.broadcastMessage(colorize(" &e&lDOMINATION WAR HAS BEGUN!"));
        Bukkit.broadcastMessage(colorize(" &7Capture the points! Keep-inventory is ON!"));
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));

        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Ends itself when a stop elsewhere already cleared isRunning.
                if (!isRunning) { cancel(); return; }
                // When time runs out this ends the game with winners.
                if (timeRemaining <= 0) { stopGame(false); return; }
                
                timeRemaining--;

                // An iterator is used so entries can be removed during the loop; players who went
                // offline are dropped.
                Iterator<Map.Entry<UUID, Integer>> it = respawnQueue.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Integer> entry = it.next();
                    Player p = Bukkit.getPlayer(entry.getKey());
                    if (p != null && p.isOnline()) {
                        int timeLeft = entry.getValue();
                        if (timeLeft > 0) {
                            p.sendTitle(colorize("&cYOU DIED!"), colorize("&7Respawning at base in &e" + timeLeft + "s"), 0, 25, 0);
                            entry.setValue(timeLeft - 1);
                        } else {
                            // The countdown has reached zero: the player comes back in survival at
                            // their base, and the snapshot is copied back but kept, so it serves
                            // every later respawn and items gained since the snapshot do not
                            // survive a death.
                            p.setGameMode(GameMode.SURVIVAL); resetPlayerState(p);
                            Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
                            if (spawn != null) p.teleport(spawn);
                            if (savedInv.containsKey(p.getUniqueId())) { p.getInventory().setContents(savedInv.get(p.getUniqueId())); p.getInventory().setArmorContents(savedArmor.get(p.getUniqueId())); }
                            p.sendTitle(colorize("&aRESPAWNED!"), colorize("&7Get back into the fight!"), 0, 40, 0);
                            it.remove();
                        }
                    } else it.remove();
                }

                int rGain = 0; int bGain = 0;
                
                for (ControlPoint pt : activePoints) {
                    int rIn = 0; int bIn = 0;
                    // Only survival-mode team members count, so waiting spectators and players in
                    // other modes never tip a zone.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.getGameMode() == GameMode.SURVIVAL && pt.isInside(p.getLocation())) {
                            if (redTeam.contains(p.getUniqueId())) rIn++;
                            if (blueTeam.contains(p.getUniqueId())) bIn++;
                        }
                    }
                    pt.tick(rIn, bIn);
                    // Each owned zone gives its team one point this second; red owning two zones
                    // for 10 seconds gains 20.
                    if (pt.owner.equals("RED")) rGain++;
                    if (pt.owner.equals("BLUE")) bGain++;
                    pt.drawParticles();
                }

                // Scores are added after all zones tick, so zones ticked earlier in the loop do
                // not change anything for those ticked later.
                redScore += rGain; blueScore += bGain;
            }
        };
        gameTask.runTaskTimer(this, 0L, 20L);

        actionBarTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!isRunning) { cancel(); return; }
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Waiting players are skipped because their title already shows the respawn
                    // countdown.
                    if ((redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) && !respawnQueue.containsKey(p.getUniqueId())) {
                        // If zones overlap, the last matching one in the list is shown.
                        ControlPoint insidePt = null; for (ControlPoint pt : activePoints) if (pt.isInside(p.getLocation())) insidePt = pt;
                        String actionBar = colorize("&7Time: &f" + formatTime(timeRemaining) + " &8| &cRed: &f" + redScore + " &8| &9Blue: &f" + blueScore);
                        if (insidePt != null) {
                            String cColor = insidePt.capturing.equals("RED") ? "&c" : insidePt.capturing.equals("BLUE") ? "&9" : "&f";
                            // Progress 47 gives 4 filled squares and 6 grey ones, with the capture
                            // colour restored after each grey square, followed by "47%".
                            int bars = (int)(insidePt.progress / 10); StringBuilder pb = new StringBuilder(cColor);
                            for (int i=0; i<10; i++) { if (i < bars) pb.append("■"); else pb.append("&7■").append(cColor); }
                            actionBar += colorize(" &8| &7Point: " + pb.toString() + " &f" + (int)insidePt.progress + "%");
                        }
                        p.sendActionBar(actionBar);
                    }
                }
            }
        };
        // Every 5 ticks, so the bar refreshes four times per game second.
        actionBarTask.runTaskTimer(this, 0L, 5L);
    }

    private void stopGame(boolean force) {
        // Returns at once when no game runs, so repeated stops do nothing.
        if (!isRunning) return; 
        isRunning = false;
        
        // Tasks are cancelled and cleared before the blocks are restored, so no tick can repaint a
        // beacon afterwards.
        if (gameTask != null) { try { gameTask.cancel(); } catch (Exception e) {} gameTask = null; }
        if (actionBarTask != null) { try { actionBarTask.cancel(); } catch (Exception e) {} actionBarTask = null; }

        for (ControlPoint pt : activePoints) pt.restoreBlocks();
        
        String winnerText = "Tie"; Set<UUID> winTeam = new HashSet<>(); Set<UUID> loseTeam = new HashSet<>();
        if (!force) {
            // Equal scores, or a forced stop, leave "Tie" with empty winner and loser sets, so no
            // one gets rewards.
            if (redScore > blueScore) { winnerText = "&c&lRED TEAM"; winTeam = redTeam; loseTeam = blueTeam; }
            else if (blueScore > redScore) { winnerText = "&9&lBLUE TEAM"; winTeam = blueTeam; loseTeam = redTeam; }
        }

        Location endSpawn = getConfig().getLocation("spawns.end");
        List<?> rewards = getConfig().getList("rewards");
        List<String> rewardCmds = getConfig().getStringList("reward_commands");

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every online member is brought back to survival, reset and given their snapshot,
            // whether or not the stop was forced.
            if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
                if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(GameMode.SURVIVAL);
                resetPlayerState(p); restorePlayerInventory(p);

                // Only a natural end shows the result title, warps members to the end spawn and
                // rewards the winners.
                if (!force) {
                    p.sendTitle(colorize(winnerText + " &fWON THE EVENT!"), colorize("&7The event has ended"), 10, 70, 20);
                    if (endSpawn != null) p.teleport(endSpawn);
                    if (winTeam.contains(p.getUniqueId())) {
                        // Each reward is cloned so the stored stacks are not handed out
                        // themselves; items that do not fit are dropped at the player's feet.
                        if (rewards != null) for (Object o : rewards) if (o instanceof ItemStack) for (ItemStack left : p.getInventory().addItem(((ItemStack)o).clone()).values()) p.getWorld().dropItemNaturally(p.getLocation(), left);
                        // Commands run as the console with %player% replaced by the winner's name.
                        if (rewardCmds != null) for (String cmd : rewardCmds) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", p.getName()));
                        p.sendMessage(prefix() + colorize("&aYou received the victory rewards!"));
                    }
                }
            }
        }

        if (!force) {
            UUID mvp = null; int mvpKills = -1; UUID svp = null; int svpKills = -1; UUID loser = null; int maxDeaths = -1;
            // With a winner, MVP is the top killer of the winning team and SVP the top killer of
            // the losing team; on a tie, MVP is the top killer overall and there is no SVP.
            // Players with equal counts are picked by set iteration order.
            if (!winTeam.isEmpty() && !loseTeam.isEmpty()) {
                for (UUID id : winTeam) { int k = playerKills.getOrDefault(id, 0); if (k > mvpKills) { mvpKills = k; mvp = id; } }
                for (UUID id : loseTeam) { int k = playerKills.getOrDefault(id, 0); if (k > svpKills) { svpKills = k; svp = id; } }
            } else { for (UUID id : playerKills.keySet()) { int k = playerKills.getOrDefault(id, 0); if (k > mvpKills) { mvpKills = k; mvp = id; } } }
            // The loser is whoever died most, taken from every recorded death.
            for (UUID id : playerDeaths.keySet()) { int d = playerDeaths.getOrDefault(id, 0); if (d > maxDeaths) { maxDeaths = d; loser = id; } }

            Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
            Bukkit.broadcastMessage(colorize(" &e&lKOTH WAR SUMMARY"));
            Bukkit.broadcastMessage(colorize(" &7Winner: " + winnerText));
            Bukkit.broadcastMessage("");
            // An entry is printed only when its count is above zero; the name is red for red
            // members and blue otherwise.
            if (mvp != null && mvpKills > 0) { String name = Bukkit.getOfflinePlayer(mvp).getName(); String color = redTeam.contains(mvp) ? "&c" : "&9"; Bukkit.broadcastMessage(colorize(" &e⭐ MVP &7" + color + name + " &fTotal Kills: &e" + mvpKills)); }
            if (svp != null && svpKills > 0) { String name = Bukkit.getOfflinePlayer(svp).getName(); String color = redTeam.contains(svp) ? "&c" : "&9"; Bukkit.broadcastMessage(colorize(" &6⭐ SVP &7" + color + name + " &fTotal Kills: &e" + svpKills)); }
            if (loser != null && maxDeaths > 0) { String name = Bukkit.getOfflinePlayer(loser).getName(); Bukkit.broadcastMessage(colorize(" &8💀 Loser &7" + name + " &fTotal Deaths: &7" + maxDeaths)); }
            Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        }

        // Everything is cleared, teams included, so players must be assigned again for the next
        // event.
        redTeam.clear(); blueTeam.clear(); activePoints.clear(); playerKills.clear(); playerDeaths.clear(); respawnQueue.clear();
    }

    /**
     * Minutes and seconds, each padded to two digits; 125 gives "02:05".
     */
    private String formatTime(int secs) { int m = secs / 60; int s = secs % 60; return String.format("%02d:%02d", m, s); }

    // --- PLACEHOLDER EXPANSION ---
    private class KingPlaceholder extends PlaceholderExpansion {
        /**
         * Holds the plugin to read team sets and state flags when placeholders are resolved.
         */
        private final KingNakaWA plugin;
        public KingPlaceholder(KingNakaWA plugin) { this.plugin = plugin; }
        /**
         * With this identifier the placeholders are %king_color% and %king_prefix%.
         */
        @Override public String getIdentifier() { return "king"; }
        @Override public String getAuthor() { return "ExampleDev"; }
        @Override public String getVersion() { return "1.0.0"; }

        @Override
        public String onPlaceholderRequest(Player player, String params) {
            if (player == null) return "";
            boolean isRed = plugin.redTeam.contains(player.getUniqueId());
            boolean isBlue = plugin.blueTeam.contains(player.getUniqueId());

            if (params.equalsIgnoreCase("color")) {
                if (plugin.isRunning || plugin.isStarting) {
                    if (isRed) return "&c";
                    if (isBlue) return "&9";
                }
                return "";
            }
            if (params.equalsIgnoreCase("prefix")) {
                if (plugin.isRunning || plugin.isStarting) {
                    if (isRed) return "&c[RED] ";
                    if (isBlue) return "&9[BLUE] ";
                }
                return "";
            }
            return "";
        }
    }
}
