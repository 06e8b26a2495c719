// Stand-in: Bukkit's ban list, kept in memory by the server stand-in in stubs/.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BanList {

    public enum Type {
        NAME
    }

    private final Map<String, String> reasons = new HashMap<>();

    /**
     * Bans the name; a null expiry bans for ever. The stand-in keeps only the reason.
     */
    public void addBan(String target, String reason, Date expires, String source) {
        reasons.put(target.toLowerCase(Locale.ROOT), reason);
    }

    public boolean isBanned(String target) {
        return reasons.containsKey(target.toLowerCase(Locale.ROOT));
    }
}
