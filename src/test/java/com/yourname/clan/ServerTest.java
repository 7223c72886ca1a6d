/*
 * Each test gets a fresh temporary folder and a new Console over it, whose server has the plug-in
 * loaded. run passes lines to the console one at a time, and the helpers read players, blocks,
 * placeholders and the plug-in's live config. setUp and startMatch build the arena most tests
 * share.
 */
package com.yourname.clan;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server with the plug-in loaded from plugin.yml in a temporary folder; lines act as the
 * console's lines do.
 */
abstract class ServerTest {
    /**
     * A new folder per test, so no config.yml carries over between tests.
     */
    @TempDir File dir;
    Console console;
    Server server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        console = new Console(dir);
        server = console.server;
    }

    /**
     * Returns only the last line's event, so a check like isCancelled applies to the last line;
     * with no lines it returns null.
     */
    Event run(String... lines) {
        Event last = null;
        for (String line : lines) last = console.line(line);
        return last;
    }

    /**
     * The live config of the plug-in named KingNakaWA, so a set here changes the running plug-in
     * without a reload.
     */
    FileConfiguration config() { return server.pluginManager.plugins.get("KingNakaWA").getConfig(); }
    Player p(String name) { return console.player(name); }
    boolean told(String name, String text) { return p(name).messages.stream().anyMatch(m -> m.contains(text)); }
    String papi(String name, String text) { return PlaceholderAPI.setPlaceholders(p(name), text); }
    Material at(int x, int y, int z) { return server.world.getBlockAt(x, y, z).getType(); }
    /**
     * Yaw and pitch are 0, and Location equality compares them too.
     */
    Location loc(double x, double y, double z) { return new Location(server.world, x, y, z); }

    /** Red spawn -20 64 0, blue spawn 20 64 0, end spawn 0 64 30, one point from 10 64 10 to 12 64 12; Red and Blue on teams. */
    void setUp() {
        // Admin moves to each spawn before clicking, because the spawn buttons store Admin's own
        // location.
        run("op Admin", "Admin /king wand", "Admin left 10 64 10", "Admin right 12 64 12",
                "Admin move -20 64 0", "Admin /king admin", "Admin click 10", "Admin move 20 64 0", "Admin /king admin", "Admin click 11",
                "Admin move 0 64 30", "Admin /king admin", "Admin click 12", "Admin /king admin", "Admin click 13",
                "Admin /king redteam Red", "Admin /king blueteam Blue");
        p("Red"); p("Blue");
    }

    void startMatch() { setUp(); run("Admin /king start", "wait 21"); }
}
