// Stand-in Minecraft server's console: starts the stand-in server with the plug-in of plugin.yml on the class path
// and a stand-in PlaceholderAPI plug-in, then lets each typed line act as the console or as a player.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    static final String USAGE = "lines: op <p> | wait <seconds> | stop | <p> /<command> | <p> tab <command> | <p> click <slot> | <p> put <slot> <MATERIAL> [amount]"
            + " | <p> close | <p> hold <MATERIAL> | <p> left|right <x> <y> <z> | <p> break <x> <y> <z> | <p> place <x> <y> <z> <MATERIAL> | <p> drop | <p> chest"
            + " | <p> move <x> <y> <z> [yaw pitch] | <p> spectate <other> | <p> hit <other> <damage> | <p> void | <p> papi <text> | <p> info | <p> quit";

    public final Server server;

    /** The server keeps its plug-ins' folders in plugins/ under the given folder. */
    public Console(File folder) throws ReflectiveOperationException {
        server = new Server(folder);
        server.add("PlaceholderAPI", new JavaPlugin(), List.of());
        server.load(Console.class.getClassLoader());
        server.enable();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (System.console() == null) System.out.println("> " + line);
            try {
                Event e = console.line(line);
                if (e != null && e.isCancelled()) System.out.println("(cancelled)");
            } catch (RuntimeException e) { System.out.println("error: " + e); }
        }
        console.server.stop();
    }

    public Player player(String name) { return server.join(name); }

    /** Carries out one line; gives the event that a player's action fired, if any. */
    public Event line(String line) {
        String[] a = line.trim().split(" +");
        if (a.length == 2 && a[0].equals("op")) { player(a[1]).op = true; return null; }
        // Game time jumps at once here: each second given runs 20 ticks with no real delay, so 0.5
        // gives 10 ticks.
        if (a.length == 2 && a[0].equals("wait")) { for (long t = Math.round(Double.parseDouble(a[1]) * 20); t > 0; t--) server.scheduler.tick(); return null; }
        if (a.length < 2) { System.out.println(USAGE); return null; }
        Player p = player(a[0]);
        String rest = line.trim().substring(a[0].length()).trim();
        if (rest.startsWith("/")) { server.dispatchCommand(p, rest.substring(1)); return null; }
        String text = rest.substring(a[1].length()).trim();
        switch (a[1]) {
            case "tab": p.print("tab: " + server.tabComplete(p, text)); return null;
            case "click": return click(p, Integer.parseInt(a[2]), null);
            case "put": return click(p, Integer.parseInt(a[2]), new ItemStack(Material.valueOf(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 1));
            case "close": p.closeInventory(); return null;
            case "hold": p.inventory.setItem(0, new ItemStack(Material.valueOf(a[2]))); return null;
            case "left": case "right": return call(new PlayerInteractEvent(p, a[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, p.inventory.getItemInMainHand(), block(a)));
            case "break": { Block b = block(a); Event e = call(new BlockBreakEvent(b, p)); if (!e.isCancelled()) b.setType(Material.AIR); return e; }
            // The event fires before the block changes, and a cancel just leaves the block as it
            // was; in Bukkit the block is already placed when the event runs, and a cancel reverts
            // it.
            case "place": { Block b = block(a); Event e = call(new BlockPlaceEvent(p)); if (!e.isCancelled()) b.setType(Material.valueOf(a[5])); return e; }
            // An uncancelled drop empties the whole main-hand slot and spawns nothing, unlike the
            // game's drop key, which throws one item.
            case "drop": { Event e = call(new PlayerDropItemEvent(p)); if (!e.isCancelled()) p.inventory.setItem(0, null); return e; }
            case "chest": p.openInventory(new Inventory(InventoryType.CHEST, 27, "Chest")); return null;
            case "move": {
                Location to = new Location(p.getWorld(), num(a[2]), num(a[3]), num(a[4]), a.length > 6 ? (float) num(a[5]) : p.location.getYaw(), a.length > 6 ? (float) num(a[6]) : p.location.getPitch());
                PlayerMoveEvent e = new PlayerMoveEvent(p, p.getLocation(), to);
                if (!call(e).isCancelled()) p.teleport(e.getTo());
                return e;
            }
            case "spectate": { Player other = player(a[2]); Event e = call(new PlayerTeleportEvent(p, PlayerTeleportEvent.TeleportCause.SPECTATE)); if (!e.isCancelled()) p.teleport(other.location); return e; }
            case "hit": return server.damage(player(a[2]), p, DamageCause.ENTITY_ATTACK, num(a[3]));
            case "void": return server.damage(p, null, DamageCause.VOID, 4);
            case "papi": p.print(PlaceholderAPI.setPlaceholders(p, text)); return null;
            case "info": {
                StringBuilder items = new StringBuilder();
                for (ItemStack s : p.inventory.getContents()) if (s != null) items.append(" ").append(s);
                p.print("at " + p.location + " " + p.gameMode + " health " + p.health + " items:" + items);
                return null;
            }
            case "quit": server.quit(p); return null;
            default: System.out.println(USAGE); return null;
        }
    }

    /** A click on a slot of the open view; uncancelled, an item is put there, or the item there goes to the player. */
    Event click(Player p, int slot, ItemStack put) {
        if (p.view == null) return null;
        Inventory top = p.view.getTopInventory();
        Event e = call(new InventoryClickEvent(p.view, slot));
        // A put creates the item rather than taking it from the cursor, and a slot past the top
        // inventory changes nothing, where Bukkit would address the player's own inventory.
        if (e.isCancelled() || slot >= top.getSize()) return e;
        if (put != null) top.setItem(slot, put);
        else if (top.getItem(slot) != null) { p.inventory.addItem(top.getItem(slot)); top.setItem(slot, null); }
        return e;
    }

    Event call(Event e) { server.pluginManager.callEvent(e); return e; }
    Block block(String[] a) { return server.world.getBlockAt((int) num(a[2]), (int) num(a[3]), (int) num(a[4])); }
    static double num(String s) { return Double.parseDouble(s); }
}
