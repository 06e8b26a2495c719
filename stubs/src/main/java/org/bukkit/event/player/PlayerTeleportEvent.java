// Stand-in: Bukkit's player teleport event, of the server stand-in in stubs/. It is no move event
// here, so that move handlers do not get it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
