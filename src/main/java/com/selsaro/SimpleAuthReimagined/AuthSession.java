/*
 * Holds the IP and epoch-millis time of a player's last successful login, written by successAuth
 * and checked on the next join.
 */
package com.selsaro.SimpleAuthReimagined;

public class AuthSession {
    private final String ipAddress;
    private final long lastLoginMillis;

    public AuthSession(String ipAddress, long lastLoginMillis) {
        this.ipAddress = ipAddress;
        this.lastLoginMillis = lastLoginMillis;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public long getLastLoginMillis() {
        return lastLoginMillis;
    }
}
