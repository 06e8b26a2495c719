// Stand-in: Bukkit's runnable task, of the server stand-in in stubs/.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }
}
