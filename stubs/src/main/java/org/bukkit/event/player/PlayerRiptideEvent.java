// Stand-in: Bukkit's player riptide event, of the server stand-in in stubs/.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRiptideEvent extends PlayerEvent {

    public PlayerRiptideEvent(Player player) {
        super(player);
    }
}
