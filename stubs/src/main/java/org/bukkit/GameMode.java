/* Stand-in of the Paper API (not the real thing): game modes with their protocol numbers. */
package org.bukkit;

public enum GameMode {
    SURVIVAL(0), CREATIVE(1);

    private final int value;

    GameMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
