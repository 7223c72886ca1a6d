// Stand-in of Bukkit's BukkitRunnable: a task that the scheduler runs after a delay, and then every period ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    long next, period; boolean cancelled;

    public void cancel() { cancelled = true; }
    public void runTaskTimer(Plugin plugin, long delay, long period) { this.period = period; Bukkit.getScheduler().add(this, delay); }
}
