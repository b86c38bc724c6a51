/* Stand-in of the Paper API (not the real thing): anything in the world that events name. */
package org.bukkit.entity;

public interface Entity {
}
