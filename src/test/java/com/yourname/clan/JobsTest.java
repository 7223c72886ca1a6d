/*
 * Plays the plug-in through console-style lines (a player action, a command, or "wait" in seconds)
 * and checks what players, blocks, config.yml and placeholders show afterwards. Most tests start
 * from ServerTest.setUp, which saves three spawns and one point from 10 64 10 to 12 64 12, and
 * puts Red and Blue on teams. After that, "wait 21" outlasts the 20-second countdown by one
 * second. The point's structure sits under its centre column, so the beacon at 11 62 11 shows
 * whether a point is built, and the glass above it at 11 63 11 shows its colour.
 */
package com.yourname.clan;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each thing the plug-in does, run through the stand-in server as a player would. */
class JobsTest extends ServerTest {
    @Test
    void enableWritesConfigRegistersAllAndDisableForceStops() {
        // config.yml already exists right after enable, before any command has saved anything.
        assertTrue(new File(dir, "plugins/KingNakaWA/config.yml").isFile());
        // An empty string rather than the raw text shows the expansion was registered at enable,
        // because PlaceholderAPI here leaves a placeholder unchanged when no expansion owns it;
        // Red is on no team yet.
        assertEquals("", papi("Red", "%king_color%"));
        setUp();
        // Red holds DIAMOND when the match starts and STONE during it, so the DIAMOND expected
        // afterwards can only come from the inventory kept at the start.
        run("Red hold DIAMOND", "Admin /king start", "wait 21", "Red hold STONE");
        assertEquals(BEACON, at(11, 62, 11));
        // stop calls onDisable on every loaded plug-in, and a running match is expected to end
        // there: the beacon goes and Red gets the kept inventory back.
        server.stop();
        assertEquals(AIR, at(11, 62, 11));
        assertEquals(DIAMOND, p("Red").inventory.getItemInMainHand().getType());
    }

    @Test
    void helpOnlyForAdmins() {
        // "/king" with no arguments shows the help to an op; Bob is not an op and gets no reply.
        run("op Admin", "Admin /king", "Bob /king help");
        assertTrue(told("Admin", "KOTH Event Manager"));
        assertTrue(p("Bob").messages.isEmpty());
        server.dispatchCommand(server.getConsoleSender(), "king help");
        // The console sender has every permission and each message to it is appended to
        // server.console, so an empty list means the help was not sent to the console.
        assertTrue(server.console.isEmpty());
    }

    @Test
    void tabCompletion() {
        // Bob has to be known before his name can be offered by completion below.
        run("op Admin", "Bob info");
        // Only subcommands starting with "re" are offered, in this order.
        assertEquals(List.of("redteam", "removeteam", "reset", "reload"), server.tabComplete(p("Admin"), "king re"));
        // The prefix "b" matches "Bob" despite the case difference, and Admin is left out.
        assertEquals(List.of("Bob"), server.tabComplete(p("Admin"), "king removeteam b"));
        // The trailing space yields an empty last argument, because Server.tabComplete splits with
        // limit -1; a non-op still gets nothing.
        assertEquals(List.of(), server.tabComplete(p("Bob"), "king "));
    }

    @Test
    void wandSelectsForAdminsAndAlwaysCancels() {
        run("op Admin", "Admin /king wand");
        ItemStack wand = p("Admin").inventory.getItemInMainHand();
        assertTrue(wand.getType() == GOLDEN_AXE && wand.getItemMeta().getDisplayName().contains("KOTH Wand"));
        // Both clicks are cancelled, and each one reports the corner it set.
        assertTrue(run("Admin left 1 2 3").isCancelled() && run("Admin right 4 5 6").isCancelled());
        assertTrue(told("Admin", "Pos 1 set!") && told("Admin", "Pos 2 set!"));
        // Slot 0 is the main hand, as Server.die reads it. Bob is not an op, so his click with the
        // same wand is cancelled but sets nothing and says nothing.
        p("Bob").inventory.setItem(0, wand);
        assertTrue(run("Bob left 1 2 3").isCancelled());
        assertTrue(p("Bob").messages.isEmpty());
    }

    @Test
    void teamsByNameEvenUnseen() {
        setUp();
        // Counting from here isolates the replies to the five commands below; seven are expected
        // in all.
        int said = p("Admin").messages.size();
        // Every team command goes by name: a bare "redteam", moving Red to blue, adding Zed who
        // never joined, and removing Blue.
        run("Admin /king redteam", "Admin /king blueteam Red", "Admin /king redteam Zed", "Admin /king removeteam Blue", "Admin /king start");
        assertEquals(said + 3 + 4, p("Admin").messages.size());
        // The countdown started above already makes the placeholder report teams: Red now has
        // blue's &9, Zed has red's &c, and Blue has none.
        assertEquals("&9", papi("Red", "%king_color%"));
        assertEquals("&c", papi("Zed", "%king_color%"));
        assertEquals("", papi("Blue", "%king_color%"));
    }

    @Test
    void rewardCommandsStoredAndCleared() {
        // The leading slash of "/give" is dropped when stored; the rest of the line is kept word
        // for word with %player% intact.
        run("op Admin", "Admin /king addcmd /give %player% diamond 5", "Admin /king addcmd say hi");
        File file = new File(dir, "plugins/KingNakaWA/config.yml");
        // A new FileConfiguration reads the file again, so this shows the list was written to
        // disk.
        assertEquals(List.of("give %player% diamond 5", "say hi"), new FileConfiguration(file).getStringList("reward_commands"));
        run("Admin /king clearcmd");
        assertEquals(List.of(), new FileConfiguration(file).getStringList("reward_commands"));
    }

    @Test
    void reloadTakesEditsOnDisk() throws Exception {
        setUp();
        Path file = dir.toPath().resolve("plugins/KingNakaWA/config.yml");
        // The file is edited as text on disk, cutting the countdown from 20 to 3 seconds.
        Files.writeString(file, Files.readString(file).replace("start_countdown_seconds: 20", "start_countdown_seconds: 3"));
        // After reload the countdown is 3 seconds, so waiting 4 is enough to see the beacon; with
        // the old 20 it would not be built yet.
        run("Admin /king reload", "Admin /king start", "wait 4");
        assertTrue(told("Red", "starts in 3 seconds"));
        assertEquals(BEACON, at(11, 62, 11));
    }

    @Test
    void resetCancelsEmptiesAndRemovesPoints() {
        setUp();
        // reset during the countdown stops it: no "HAS BEGUN" arrives in the 21 seconds after.
        run("Admin /king start", "Admin /king reset", "wait 21");
        assertFalse(told("Admin", "HAS BEGUN"));
        // reset removes the saved points but keeps the spawns.
        assertFalse(config().contains("arenas"));
        assertTrue(config().contains("spawns.red"));
        // Button 13 saves a point again from the wand corners chosen in setUp, which reset left in
        // place, as the beacon below shows.
        run("Admin /king admin", "Admin click 13", "Admin /king start", "wait 21");
        // reset also dropped Red's team, so Red plays the new match on no team.
        assertEquals("", papi("Red", "%king_color%"));
        assertEquals(BEACON, at(11, 62, 11));
        // reset during a running match takes the point's structure down.
        run("Admin /king reset");
        assertEquals(AIR, at(11, 62, 11));
    }

    @Test
    void adminGui() {
        run("op Admin", "Admin /king admin");
        Inventory gui = p("Admin").view.getTopInventory();
        assertTrue(p("Admin").view.getTitle().contains("KOTH Manager") && gui.getSize() == 27);
        // Both putting an item in and clicking a button are cancelled, so slot 10 stays the red
        // wool button and slot 0 stays empty.
        assertTrue(run("Admin put 0 DIAMOND").isCancelled() && run("Admin click 10").isCancelled());
        assertEquals(RED_WOOL, gui.getItem(10).getType());
        assertNull(gui.getItem(0));
        // Without wand corners, button 13 refuses to save a point.
        run("Admin /king admin", "Admin click 13");
        assertTrue(told("Admin", "must use /king wand"));
        setUp();
        // setUp already saved one point, so this second selection is stored as arenas.point2.
        run("Admin left 30 64 30", "Admin right 31 64 31", "Admin /king admin", "Admin click 13");
        // Button 10 stored Admin's own location at the click, which setUp had moved to -20 64 0.
        assertEquals(loc(-20, 64, 0), config().getLocation("spawns.red"));
        assertEquals(loc(31, 64, 31), config().getLocation("arenas.point2.pos2"));
        run("Admin /king admin", "Admin click 15");
        assertTrue(p("Admin").view.getTitle().contains("KOTH Item Rewards"));
        // Button 16 toggles: the first press starts the 20-second countdown and the second cancels
        // it. The menu is reopened before every click.
        run("Admin /king admin", "Admin click 16", "Admin /king admin", "Admin click 16");
        assertTrue(told("Admin", "starts in 20") && told("Admin", "Countdown cancelled"));
        // A third press starts again, and once the match runs, a fourth press ends it and removes
        // the beacon.
        run("Admin /king admin", "Admin click 16", "wait 21");
        assertEquals(BEACON, at(11, 62, 11));
        run("Admin /king admin", "Admin click 16");
        assertEquals(AIR, at(11, 62, 11));
    }

    @Test
    void itemRewardsSavedPackedAndShownAgain() {
        // Items go into slots 3 and 7, with empty slots around them.
        run("op Admin", "Admin /king admin", "Admin click 15", "Admin put 3 DIAMOND 5", "Admin put 7 STONE", "Admin close");
        List<ItemStack> saved = List.of(new ItemStack(DIAMOND, 5), new ItemStack(STONE));
        // On close they are saved to "rewards" in slot order, with the empty slots dropped.
        assertEquals(saved, config().getList("rewards"));
        // After reload the chest is refilled from the saved list, packed from slot 0.
        run("Admin /king reload", "Admin /king admin", "Admin click 15");
        Inventory rewards = p("Admin").view.getTopInventory();
        assertEquals(saved, List.of(rewards.getItem(0), rewards.getItem(1)));
    }

    @Test
    void startCountsDownBuildsPointsAndSendsTeams() {
        // Without spawns and a point, the start is refused.
        run("op Admin", "Admin /king start");
        assertTrue(told("Admin", "has not set all required"));
        setUp();
        // Red is hurt to 5 health so the heal at the start can be seen at the end.
        p("Red").health = 5;
        // A second start while counting down is refused.
        run("Admin /king start", "Admin /king start");
        assertTrue(told("Admin", "already running or counting down"));
        run("wait 21");
        // The iron block one level under the beacon belongs to the base. The white glass above the
        // beacon means no team owns the point yet.
        assertEquals(IRON_BLOCK, at(10, 61, 12));
        assertEquals(BEACON, at(11, 62, 11));
        assertEquals(WHITE_STAINED_GLASS, at(11, 63, 11));
        // Each team member is sent to their team's spawn.
        assertEquals(loc(-20, 64, 0), p("Red").location);
        assertEquals(loc(20, 64, 0), p("Blue").location);
        assertEquals(20, p("Red").health);
    }

    @Test
    void stopCancelsCountdownOrForceStops() {
        setUp();
        run("Admin /king start", "Admin /king stop", "wait 21");
        assertTrue(told("Red", "cancelled the countdown"));
        assertFalse(told("Red", "HAS BEGUN"));
        // A reward command is stored and the match runs 4 seconds before a forced stop. Had
        // rewards been handed out, "/say Red" would have been recorded in server.console.
        run("Admin /king addcmd say %player%", "Red hold DIAMOND", "Admin /king start", "wait 25", "Red hold STONE", "Admin /king stop");
        assertEquals(AIR, at(11, 62, 11));
        assertEquals(DIAMOND, p("Red").inventory.getItemInMainHand().getType());
        assertEquals("", p("Red").title);
        assertTrue(server.console.isEmpty());
    }

    @Test
    void captureAndScore() {
        startMatch();
        // Red alone on the centre reaches 50% after 11 seconds, and the glass already turns red
        // before the capture completes.
        run("Red move 11 64 11", "wait 11");
        assertTrue(p("Red").actionBar.endsWith(" 50%"), p("Red").actionBar);
        assertEquals(RED_STAINED_GLASS, at(11, 63, 11));
        run("wait 10");
        // Ten more seconds reach 100%, and Red scores its first point.
        assertTrue(p("Red").actionBar.contains("Red: 1 | Blue: 0"), p("Red").actionBar);
        run("Red move 0 64 0", "wait 5");
        // With nobody on the point the score still climbs from 1 to 6 in 5 seconds, one per second
        // of ownership. 04:33 left means 27 match seconds have passed (1 from startMatch, then 11,
        // 10 and 5), which fits a 300-second limit.
        assertTrue(p("Red").actionBar.startsWith("Time: 04:33 | Red: 6 | Blue: 0"), p("Red").actionBar);
    }

    @Test
    void endOfMatchWinnerRewardsSummary() {
        setUp();
        // Set in the live config without a reload, so this match ends 30 seconds after its
        // countdown.
        config().set("settings.time_limit_seconds", 30);
        // The match gets one item reward and one command reward. Red enters holding STONE, takes
        // the point and kills Blue once, and the 35-second wait outlasts the 30-second match.
        run("Admin /king admin", "Admin click 15", "Admin put 0 DIAMOND 5", "Admin close", "Admin /king addcmd give %player% diamond 5",
                "Red hold STONE", "Admin /king start", "wait 21", "Red move 11 64 11", "Red hit Blue 30", "wait 35");
        for (String name : List.of("Red", "Blue")) {
            assertTrue(p(name).title.contains("RED TEAM WON THE EVENT!"));
            assertEquals(loc(0, 64, 30), p(name).location);
        }
        // The reward lands in slot 1 after Red's own STONE; losing Blue gets nothing.
        assertEquals(List.of(new ItemStack(STONE), new ItemStack(DIAMOND, 5)), List.of(p("Red").inventory.getItem(0), p("Red").inventory.getItem(1)));
        assertNull(p("Blue").inventory.getItem(0));
        // %player% becomes the winner's name and the console runs the line, which the server
        // records because no plug-in command is named give.
        assertEquals(List.of("/give Red diamond 5"), server.console);
        assertTrue(told("Admin", "Winner: RED TEAM") && told("Admin", "MVP Red Total Kills: 1") && told("Admin", "Loser Blue Total Deaths: 1"));
        assertEquals(AIR, at(11, 62, 11));
        // Teams do not outlast a match: after a new start, Red is on no team.
        run("Admin /king start");
        assertEquals("", papi("Red", "%king_color%"));
    }

    @Test
    void fakeDeathAndTimedRespawn() {
        setUp();
        // Guest is on no team. Late is named for red before ever appearing. Blue holds DIAMOND at
        // the start and STONE after it.
        run("Guest info", "Blue hold DIAMOND", "Admin /king redteam Late", "Admin /king start", "wait 21", "Blue hold STONE", "Red hit Blue 30",
                "Late hold DIAMOND", "Late void");
        Player blue = p("Blue");
        // A lethal hit becomes a fake death: spectator mode at Blue's spawn with an empty hand.
        assertEquals(GameMode.SPECTATOR, blue.gameMode);
        assertEquals(loc(20, 64, 0), blue.location);
        assertNull(blue.inventory.getItemInMainHand());
        // The kill message reaches Red and the op Admin, but not Guest, who takes no part.
        assertTrue(told("Red", "Blue was slain by Red") && told("Admin", "Blue was slain by Red") && !told("Guest", "slain"));
        assertTrue(run("Red hit Blue 30").isCancelled());
        // Respawn comes after 6 seconds: Blue is still spectating at 5 and back in survival at 6,
        // holding the pre-match DIAMOND rather than the STONE.
        run("wait 5");
        assertEquals(GameMode.SPECTATOR, blue.gameMode);
        run("wait 1");
        assertEquals(GameMode.SURVIVAL, blue.gameMode);
        assertEquals(DIAMOND, blue.inventory.getItemInMainHand().getType());
        // Late, first seen mid-match, keeps the DIAMOND through a void death.
        assertEquals(DIAMOND, p("Late").inventory.getItemInMainHand().getType());
        run("Red void");
        assertTrue(told("Admin", "Red has died!"));
        assertEquals(GameMode.SPECTATOR, p("Red").gameMode);
    }

    @Test
    void teamFights() {
        setUp();
        run("Admin /king redteam Mate", "Admin /king start", "wait 21");
        // A hit on a teammate is cancelled, while a hit on the other team goes through: Blue drops
        // from 20 to 15.
        assertTrue(run("Red hit Mate 5").isCancelled());
        assertFalse(run("Red hit Blue 5").isCancelled());
        assertEquals(20, p("Mate").health);
        assertEquals(15, p("Blue").health);
        // Turning on friendly_fire in the live config takes effect at the next hit, with no
        // reload.
        config().set("settings.friendly_fire", true);
        run("Red hit Mate 5");
        assertEquals(15, p("Mate").health);
    }

    @Test
    void realDeathFallback() {
        startMatch();
        // server.die skips the damage event. Blue holds no totem, so the resurrect event starts
        // cancelled. Spectator mode and health 1 show that a handler uncancelled it, taking
        // Server.die's revival branch.
        server.die(p("Blue"));
        assertEquals(GameMode.SPECTATOR, p("Blue").gameMode);
        assertEquals(1, p("Blue").health);
        assertTrue(told("Red", "Blue has died!"));
        // One tick (0.05 seconds) later, the effects the revival added are gone.
        run("wait 0.05");
        assertTrue(p("Blue").effects.isEmpty());
        // A death event fired directly: drops are emptied, inventory and level are kept, and no
        // experience drops.
        PlayerDeathEvent death = new PlayerDeathEvent(p("Red"), new ArrayList<>(List.of(new ItemStack(DIAMOND))));
        server.pluginManager.callEvent(death);
        assertTrue(death.getDrops().isEmpty() && death.keepInventory && death.keepLevel && death.droppedExp == 0);
        // The respawn goes to Red's team spawn, not the 0 64 0 given.
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p("Red"), loc(0, 64, 0));
        server.pluginManager.callEvent(respawn);
        assertEquals(loc(-20, 64, 0), respawn.getRespawnLocation());
    }

    @Test
    void protectionDuringMatch() {
        startMatch();
        // During a match, players cannot break, place or drop.
        assertTrue(run("Red break 0 63 0").isCancelled() && told("Red", "cannot break blocks"));
        assertTrue(run("Red place 0 64 0 STONE").isCancelled());
        assertTrue(run("Red drop").isCancelled());
        // Red, who is in the match, cannot open the chest, while Guest, who is outside it, can.
        run("Red chest", "Guest chest");
        assertNull(p("Red").view);
        assertNotNull(p("Guest").view);
        // Even Guest cannot break or use the point's beacon, but may break other blocks.
        assertTrue(run("Guest break 11 62 11").isCancelled());
        assertEquals(BEACON, at(11, 62, 11));
        assertTrue(run("Guest right 11 62 11").isCancelled());
        assertFalse(run("Guest break 0 63 0").isCancelled());
    }

    @Test
    void spectatorLock() {
        startMatch();
        // Blue is killed and then, as a spectator, tries to move to 30 70 30 facing yaw 90 and
        // pitch 10.
        run("Red hit Blue 30", "Blue move 30 70 30 90 10");
        // The position stays at the spawn while the facing is taken, so only the head can turn.
        assertEquals(new Location(server.world, 20, 64, 0, 90, 10), p("Blue").location);
        assertTrue(run("Blue spectate Red").isCancelled());
        assertEquals(20, p("Blue").location.getX());
    }

    @Test
    void quitDuringMatch() {
        setUp();
        Player red = p("Red");
        // Red held DIAMOND at the start and is spectating after a death when quitting.
        run("Red hold DIAMOND", "Admin /king start", "wait 21", "Blue hit Red 30", "Red quit");
        // Quitting mid-match restores survival mode and the kept inventory, and drops Red's team.
        assertEquals(GameMode.SURVIVAL, red.gameMode);
        assertEquals(DIAMOND, red.inventory.getItemInMainHand().getType());
        assertEquals("", papi("Red", "%king_color%"));
    }

    @Test
    void placeholders() {
        setUp();
        assertEquals("", papi("Red", "%king_prefix%"));
        // start only begins the countdown, yet colour and prefix are already filled.
        run("Admin /king start");
        assertEquals("&c &c[RED] ", papi("Red", "%king_color% %king_prefix%"));
        assertEquals("&9 &9[BLUE] ", papi("Blue", "%king_color% %king_prefix%"));
        // Admin is on no team, so both values are empty; the space is the one between the two
        // placeholders.
        assertEquals(" ", papi("Admin", "%king_color% %king_prefix%"));
        run("wait 21");
        assertEquals("&c", papi("Red", "%king_color%"));
        run("Admin /king stop");
        assertEquals("", papi("Red", "%king_color%"));
    }
}
