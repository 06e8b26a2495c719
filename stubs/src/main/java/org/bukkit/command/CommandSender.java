// Stand-in: Bukkit's command sender, of the server stand-in in stubs/.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
