// Stand-in: a command that a plug-in's plugin.yml declares, of the server stand-in in stubs/.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    /**
     * The plug-in that declares the command runs it until another executor is set.
     */
    public PluginCommand(String name, CommandExecutor owner) {
        super(name);
        this.executor = owner;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
