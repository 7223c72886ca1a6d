// Stand-in of Bukkit's BukkitScheduler: game ticks, 20 a second, advanced by the stand-in server; a task due in 0 or
// 1 ticks runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    final List<BukkitRunnable> tasks = new ArrayList<>();
    long now;

    void add(BukkitRunnable task, long delay) { task.next = now + delay; tasks.add(task); }

    public void runTaskLater(Plugin plugin, Runnable run, long delay) {
        add(new BukkitRunnable() { public void run() { run.run(); } }, delay);
    }

    /** One game tick: every task due runs, in the order it was scheduled. */
    public void tick() {
        now++;
        for (BukkitRunnable t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > now) continue;
            t.run();
            if (t.period > 0) t.next = now + t.period; else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
