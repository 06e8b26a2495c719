// Stand-in: Bukkit's scheduler, of the server stand-in in stubs/: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long dueTick;

        private Task(Runnable runnable, long dueTick, long period) {
            this.runnable = runnable;
            this.dueTick = dueTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Runs the task once, delay ticks from now; a delay of 0 runs it at the next tick.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(task, currentTick + delay, 0L));
    }

    /**
     * Runs the task delay ticks from now, then every period ticks.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + delay, period));
    }

    /**
     * Host side: one server tick; runs the tasks that are due, in the order they were scheduled.
     */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.dueTick > currentTick) {
                continue;
            }
            task.runnable.run();
            if (task.period > 0L) {
                task.dueTick += task.period;
            } else {
                tasks.remove(task);
            }
        }
    }
}
