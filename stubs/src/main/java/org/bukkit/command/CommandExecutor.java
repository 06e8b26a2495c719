// Stand-in: Bukkit's command executor, of the server stand-in in stubs/.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
