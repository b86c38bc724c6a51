/* Stand-in of the Paper API (not the real thing): a position in the one world of the stand-in server. */
package org.bukkit;

public record Location(double x, double y, double z) {
    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }
}
