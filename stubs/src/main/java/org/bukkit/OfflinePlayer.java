// Stand-in: Bukkit's offline player, of the server stand-in in stubs/.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean hasPlayedBefore();

    boolean isOnline();
}
