// Stand-in: a plain Bukkit server for XFire: players, plug-ins, scheduler, commands and the ban list.
package org.bukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    // Every player who has joined, by lower-case name
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final BanList banList = new BanList();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public BanList getBanList(BanList.Type type) {
        return banList;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    /**
     * A name never seen gives a player who has not played before and is not online.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new Player(name);
    }

    /**
     * Host side: the player comes online at the location, then PlayerJoinEvent.
     */
    public Player join(String name, Location location) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name));
        player.setLocation(location);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Host side: a move sent by the player's client. Unless cancelled, or the player was teleported
     * while it was handled, the player then stands at the event's getTo().
     */
    public PlayerMoveEvent move(Player player, Location to) {
        int teleports = player.getTeleportCount();
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.getTo() != null && player.getTeleportCount() == teleports) {
            player.setLocation(event.getTo());
        }
        return event;
    }

    /**
     * Runs a command line, such as "xfire freeze Steve 10", for the sender; false for an unknown
     * command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
            if (command != null) {
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                return command.getExecutor().onCommand(sender, command, words[0], args);
            }
        }
        return false;
    }
}
