// Stand-in: a Bukkit command, of the server stand-in in stubs/.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
