/*
 * Stand-in of the Paper server (not the real thing): its scheduler. Main-thread tasks run when the
 * server ticks; async tasks run at once on other threads.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks wait in one list that each tick walks in scheduling order, while async tasks
 * go to a daemon thread pool at once.
 */
public final class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> started = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below one tick is raised to one, so a negative period repeats every tick
        // here, whereas Bukkit runs a timer with a negative period only once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, 0, 0);
        synchronized (started) {
            started.add(async.submit(scheduled::run));
        }
        return scheduled;
    }

    /** A task given delay 0 runs at the next tick, as one given delay 1. */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One tick: runs every main-thread task that is due, in the order they were scheduled. */
    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.due <= currentTick) {
                task.run();
                task.due += task.period;
                task.cancelled |= task.period == 0;
            }
            if (task.cancelled) {
                tasks.remove(task);
            }
        }
    }

    /** Waits until every async task started so far has ended. */
    public void awaitAsync() throws InterruptedException, ExecutionException {
        List<Future<?>> waiting;
        synchronized (started) {
            waiting = new ArrayList<>(started);
        }
        for (Future<?> future : waiting) {
            future.get();
        }
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        private void run() {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "A task of " + plugin.getName() + " generated an exception", e);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
