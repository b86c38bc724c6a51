/* Stand-in of the Paper API (not the real thing): the game modes the plugin compares. */
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
