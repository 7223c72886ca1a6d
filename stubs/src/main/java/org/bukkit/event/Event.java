// Stand-in of Bukkit's Event joined with Cancellable: every event of the stand-in server can be cancelled.
package org.bukkit.event;

public abstract class Event {
    boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
