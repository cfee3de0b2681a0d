// Stand-in (stubs/): the server's scheduler. 20 ticks a second: sync tasks run on the server
// thread, async ones on a pool of their own threads.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, boolean isAsync, long delay, long period) {
        // A timer period of 0 runs the task once here; Bukkit treats it as a period of one tick.
        Task task = new Task(plugin, runnable, isAsync, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * One tick, on the server thread: starts each task that is due.
     */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                    task.nextRun = task.period > 0 ? currentTick + task.period : Long.MAX_VALUE;
                }
            }
            tasks.removeIf(task -> task.nextRun == Long.MAX_VALUE);
        }
        for (Task task : due) {
            if (task.async) {
                async.execute(task);
            } else {
                task.run();
            }
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    void shutdown() {
        async.shutdownNow();
    }

    private static final class Task implements BukkitTask, Runnable {
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean async;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, boolean async, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.WARNING, "Plugin " + plugin.getDescription().getName()
                        + " generated an exception while executing a task", e);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
