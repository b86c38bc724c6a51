/* Stand-in of the Paper API (not the real thing): the base of every event that the server fires. */
package org.bukkit.event;

public abstract class Event {
}
