// Stand-in: Bukkit's plug-in base class, of the server stand-in in stubs/.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin implements CommandExecutor {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private Logger logger;

    /**
     * Host side: done once by the plug-in manager, with the plug-in's plugin.yml, before onEnable.
     * Each entry of its commands becomes a command of this plug-in.
     */
    public final void init(Server server, Map<String, Object> description) {
        this.server = server;
        this.logger = Logger.getLogger(String.valueOf(description.get("name")));
        if (description.get("commands") instanceof Map<?, ?> entries) {
            for (Object name : entries.keySet()) {
                commands.put(name.toString(), new PluginCommand(name.toString(), this));
            }
        }
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    /**
     * Null when plugin.yml declares no such command.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
