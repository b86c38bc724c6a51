/* Stand-in of the Paper API (not the real thing): an event that a handler can stop from happening. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
