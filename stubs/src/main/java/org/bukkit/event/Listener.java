// Stand-in: Bukkit's listener, of the server stand-in in stubs/.
package org.bukkit.event;

public interface Listener {
}
