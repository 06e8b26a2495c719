// Stand-in: Bukkit's event, of the server stand-in in stubs/. The cancelled state lives here once
// for every event; only those that implement Cancellable are meant to be cancelled.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
