// Stand-in: Bukkit's game modes, of the server stand-in in stubs/.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
