// Stand-in: Bukkit's fluid modes for ray traces, of the server stand-in in stubs/.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
