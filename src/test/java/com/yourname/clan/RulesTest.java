/*
 * Checks the rules the features rest on: how capture progress moves with the players of each team,
 * who counts as standing on a point, when a hit is a death, how friendly and indirect hits are
 * credited, when the countdown announces itself, and how the end summary picks its names. It
 * reuses ServerTest's arena and plays three matches in one test through match().
 */
package com.yourname.clan;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules that the plug-in's features rest on, each group once. */
class RulesTest extends ServerTest {
    String bar(String name) { return p(name).actionBar; }

    @Test
    void captureTieRateDrainOwnershipAndScore() {
        setUp();
        // With Red and Blue on the point together, the tie leaves progress at 0%.
        run("Admin /king redteam Mate", "Admin /king start", "wait 21", "Red move 11 64 11", "Blue move 11 64 11", "wait 2");
        assertTrue(bar("Red").endsWith(" 0%"), bar("Red"));
        run("Mate move 11 64 11", "wait 5");
        assertTrue(bar("Red").endsWith(" 20%"), bar("Red"));
        // With Blue gone, red reaches 100% and scores once.
        run("Blue move 0 64 0", "wait 8");
        assertTrue(bar("Red").contains("Red: 1 | Blue: 0") && bar("Red").endsWith(" 100%"), bar("Red"));
        // With only Blue on the point, Red keeps scoring while it still owns it (1 to 5 in 4
        // seconds), as Blue drains 5% a second, from 100 to 80.
        run("Red move 0 64 0", "Mate move 0 64 0", "Blue move 11 64 11", "wait 4");
        assertTrue(bar("Blue").contains("Red: 5 | Blue: 0") && bar("Blue").endsWith(" 80%"), bar("Blue"));
        assertEquals(RED_STAINED_GLASS, at(11, 63, 11));
        // Sixteen more seconds at 5% drain 80 to 0, and the glass turns blue while Blue's progress
        // is still 0%.
        run("wait 16");
        assertTrue(bar("Blue").contains("Red: 20 | Blue: 0") && bar("Blue").endsWith(" 0%"), bar("Blue"));
        assertEquals(BLUE_STAINED_GLASS, at(11, 63, 11));
        // Twenty seconds at 5% capture the point for Blue, who scores 1.
        run("wait 20");
        assertTrue(bar("Blue").contains("Red: 20 | Blue: 1") && bar("Blue").endsWith(" 100%"), bar("Blue"));
    }

    @Test
    void pointCountsSurvivalPlayersWithinInclusiveBoundsInTheSameWorld() {
        startMatch();
        // Positions at 13 on x and z and at 65 on y still count.
        run("Red move 13 65 13", "wait 2");
        assertTrue(bar("Red").endsWith(" 5%"), bar("Red"));
        // At 13.01 Red is outside the point, and the bar loses its point part.
        run("Red move 13.01 64 13", "wait 1");
        assertFalse(bar("Red").contains("Point"));
        // The same coordinates in another world do not count.
        p("Red").teleport(new Location(new World("other"), 11, 64, 11));
        run("wait 1");
        assertFalse(bar("Red").contains("Point"));
        // A spectator on the point neither captures nor lets progress fall, so it stays at 5%.
        p("Red").gameMode = GameMode.SPECTATOR;
        p("Red").teleport(loc(11, 64, 11));
        run("wait 1");
        assertTrue(bar("Red").endsWith(" 5%"), bar("Red"));
    }

    @Test
    void deathThresholdAbsorptionTotemsAndVoid() {
        setUp();
        run("Admin /king blueteam Main", "Admin /king blueteam Off", "Admin /king start", "wait 21");
        Player blue = p("Blue");
        blue.health = 6;
        blue.absorption = 4;
        // From 6 health and 4 absorption, hits of 9 and then 0.9 leave 0.1 health.
        run("Red hit Blue 9", "Red hit Blue 0.9");
        assertEquals(GameMode.SURVIVAL, blue.gameMode);
        assertEquals(0.1, blue.health, 1e-9);
        // This hit leaves 0.04, still above 0, yet it counts as a death.
        run("Red hit Blue 0.06");
        assertEquals(GameMode.SPECTATOR, blue.gameMode);
        // Slot 0 is the main hand and slot 40 the off hand, as Server.die reads them.
        p("Main").inventory.setItem(0, new ItemStack(TOTEM_OF_UNDYING));
        p("Off").inventory.setItem(40, new ItemStack(TOTEM_OF_UNDYING));
        // A totem in either hand is used up: Server.die's revival clears it, sets health to 1 and
        // adds effects, three here.
        run("Red hit Main 30", "Red hit Off 30", "wait 1");
        for (Player p : List.of(p("Main"), p("Off"))) {
            assertEquals(GameMode.SURVIVAL, p.gameMode);
            assertEquals(1, p.health);
            assertEquals(3, p.effects.size());
            assertTrue(p.inventory.getItemInMainHand() == null && p.inventory.getItemInOffHand() == null);
        }
        run("Blue hit Red 1", "Red void");
        assertEquals(GameMode.SPECTATOR, p("Red").gameMode);
        assertTrue(told("Admin", "Red has died!"));
    }

    @Test
    void cancelledFriendlyHitNeverKillsAndIndirectHitsCountForThePlayer() {
        setUp();
        run("Admin /king redteam Mate", "Admin /king start", "wait 21");
        Player red = p("Red");
        assertTrue(run("Red hit Mate 100").isCancelled());
        assertEquals(GameMode.SURVIVAL, p("Mate").gameMode);
        assertFalse(told("Admin", "Mate was slain"));
        // A projectile, primed TNT and an effect cloud from Red are each blocked on a teammate, so
        // each one counts as Red's hit.
        for (Entity by : List.of(new Projectile(red), new TNTPrimed(red), new AreaEffectCloud(red))) {
            assertTrue(server.damage(p("Mate"), by, DamageCause.ENTITY_ATTACK, 5).isCancelled());
        }
        // The same projectile on Blue kills, and the kill message names Red.
        server.damage(p("Blue"), new Projectile(red), DamageCause.ENTITY_ATTACK, 30);
        assertTrue(told("Admin", "Blue was slain by Red"));
    }

    @Test
    void countdownNeedsAllSpawnsAndAPointAndAnnouncesAt20And10And5To1() {
        // Spawns for both teams and a point are set but no end spawn, so the start fails. The end
        // spawn is then added, but reset drops the point, so the start fails again.
        run("op Admin", "Admin /king wand", "Admin left 10 64 10", "Admin right 12 64 12", "Admin /king admin", "Admin click 10",
                "Admin /king admin", "Admin click 11", "Admin /king admin", "Admin click 13", "Admin /king start",
                "Admin /king admin", "Admin click 12", "Admin /king reset", "Admin /king start");
        assertEquals(2, p("Admin").messages.stream().filter(m -> m.contains("has not set all required")).count());
        // Even a 30-second countdown announces only 20, 10 and 5 down to 1.
        config().set("settings.start_countdown_seconds", 30);
        run("Admin /king admin", "Admin click 13", "Admin /king start", "wait 31");
        List<String> announced = p("Admin").messages.stream().filter(m -> m.contains("warping in")).map(m -> m.replaceAll("\\D", "")).toList();
        assertEquals(List.of("20", "10", "5", "4", "3", "2", "1"), announced);
        assertTrue(told("Admin", "HAS BEGUN"));
    }

    @Test
    void summaryMvpFromWinnersSvpFromLosersTieFromEveryoneLoserByDeaths() {
        setUp();
        config().set("settings.time_limit_seconds", 60);
        // Blue kills Red twice, 7 seconds apart because a fake death lasts 6, and Red kills Blue
        // once. Red wins by the point, so MVP comes from Red, SVP from losing Blue, and the loser
        // line goes to whoever died most.
        match("Red move 11 64 11", "wait 21", "Blue hit Red 30", "wait 7", "Blue hit Red 30", "wait 7", "Red hit Blue 30");
        assertEquals(List.of(" ⭐ MVP Red Total Kills: 1", " ⭐ SVP Blue Total Kills: 2", " 💀 Loser Red Total Deaths: 2"), summary());
        // Nobody captures, so the MVP comes from all players and no SVP line is sent.
        match("Blue hit Red 30");
        assertEquals(List.of(" ⭐ MVP Blue Total Kills: 1", " 💀 Loser Red Total Deaths: 1"), summary());
        match("Red move 11 64 11");
        assertEquals(List.of(), summary());
        // The third match cleared Admin's messages, so this winner line belongs to that match.
        assertTrue(told("Admin", "Winner: RED TEAM"));
    }

    /**
     * Teams end with each match, so Red and Blue are put back before each start; the final
     * 60-second wait passes the 60-second limit the test sets.
     */
    void match(String... lines) {
        p("Admin").messages.clear();
        run("Admin /king redteam Red", "Admin /king blueteam Blue", "Admin /king start", "wait 21");
        run(lines);
        run("wait 60");
    }

    List<String> summary() { return p("Admin").messages.stream().filter(m -> m.contains("Total")).toList(); }
}
