// Stand-in: Bukkit's click actions, of the server stand-in in stubs/.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR,
    RIGHT_CLICK_BLOCK
}
