// Stand-in: Bukkit's cancellable event, of the server stand-in in stubs/.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
