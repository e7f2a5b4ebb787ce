// Stand-in for the Paper API: tasks for the server's main thread, run at its next tick, or for other threads.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task"); t.setDaemon(true); return t;
    });

    /**
     * The plugin is ignored; Paper rejects a null one.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { mainThread.add(task); }
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { async.execute(task); }

    /** Runs on the main thread what runTask queued. */
    public void tick() {
        for (Runnable task; (task = mainThread.poll()) != null; ) task.run();
    }
}
