/* Stand-in of the Paper API (not the real thing): a scheduled task. */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
