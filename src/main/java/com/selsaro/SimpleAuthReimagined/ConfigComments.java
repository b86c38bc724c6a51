/*
 * Holds a fixed table that maps dotted config paths to short lines of guidance text.
 * ConfigEditUtils.buildLore looks up the path of each menu item here and adds the lines under a
 * "Guide:" heading in the item's lore. The table is built once, when the class is first used, and
 * never changes after that. Lookups are exact string matches, so a key must be spelled exactly
 * like the path the caller passes to a create*Item method; a path with no entry simply gets no
 * guide section.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.List;
import java.util.Map;

/**
 * The class holds only static members, and nothing outside this package can reach it.
 */
final class ConfigComments {
    /**
     * Map.ofEntries builds an immutable map and throws IllegalArgumentException on a duplicate
     * key. Adding a second entry for a path that is already listed would therefore stop the class
     * from loading, and with it every lore build that needs it. Iteration order is unspecified,
     * which does not matter because the map is only read with get.
     */
    private static final Map<String, List<String>> COMMENTS = Map.ofEntries(
        Map.entry("sessions.enabled", comment(
            "If true, recently logged-in players",
            "can rejoin without typing password again."
        )),
        Map.entry("sessions.duration-minutes", comment(
            "How long a saved session remains valid."
        )),
        Map.entry("allowed-commands", comment(
            "Commands allowed before login/register.",
            "Use command names without slash."
        )),
        Map.entry("send-messages-in", comment(
            "Valid entries: CHAT, ACTIONBAR,",
            "BOSSBAR, TITLE."
        )),
        Map.entry("max-login-timer", comment(
            "Seconds before an unlogged player is kicked."
        )),
        Map.entry("max-register-timer", comment(
            "Seconds before an unregistered player is kicked."
        )),
        Map.entry("min-password-length", comment(
            "Minimum password character count."
        )),
        Map.entry("max-password-length", comment(
            "Maximum password character count."
        )),
        Map.entry("max-tries", comment(
            "Maximum wrong login password attempts",
            "before the player is kicked."
        )),
        Map.entry("wrong-password-lock-seconds", comment(
            "Seconds to block joining after",
            "max wrong password attempts."
        )),
        Map.entry("should-confirm-password", comment(
            "If true, /register needs password",
            "and confirmPassword."
        )),
        Map.entry("allow-changing-pass", comment(
            "If true, players can use /changepass."
        )),
        Map.entry("changing-pass-needs-oldpass", comment(
            "If true, /changepass also needs",
            "the current password first."
        )),
        Map.entry("disable-tabcompletor", comment(
            "If true, disables tab completion on",
            "/login, /register, and /changepass."
        )),
        Map.entry("messages.login-msg", comment(
            "Chat prompt sent to registered players."
        )),
        Map.entry("messages.register-msg", comment(
            "Chat prompt sent to new players."
        )),
        Map.entry("messages.success-login", comment(
            "Message after successful login."
        )),
        Map.entry("messages.success-register", comment(
            "Message after successful registration."
        )),
        Map.entry("messages.timeout", comment(
            "Kick message when auth timer ends."
        )),
        Map.entry("messages.blocked-command", comment(
            "Message for blocked commands before auth."
        )),
        Map.entry("messages.actionbar-login", comment(
            "Actionbar while waiting for login.",
            "Supports {timer}."
        )),
        Map.entry("messages.actionbar-register", comment(
            "Actionbar while waiting for register.",
            "Supports {timer}."
        )),
        Map.entry("messages.bossbar-login", comment(
            "Bossbar while waiting for login.",
            "Supports {timer}."
        )),
        Map.entry("messages.bossbar-register", comment(
            "Bossbar while waiting for register.",
            "Supports {timer}."
        )),
        Map.entry("titles.login.title", comment(
            "Title shown while waiting for login."
        )),
        Map.entry("titles.login.subtitle", comment(
            "Subtitle shown while waiting for login."
        )),
        Map.entry("titles.login.fade-in", comment(
            "Login title fade-in time in ticks."
        )),
        Map.entry("titles.login.stay", comment(
            "Login title stay time in ticks."
        )),
        Map.entry("titles.login.fade-out", comment(
            "Login title fade-out time in ticks."
        )),
        Map.entry("titles.register.title", comment(
            "Title shown while waiting for register."
        )),
        Map.entry("titles.register.subtitle", comment(
            "Subtitle shown while waiting for register."
        )),
        Map.entry("titles.register.fade-in", comment(
            "Register title fade-in time in ticks."
        )),
        Map.entry("titles.register.stay", comment(
            "Register title stay time in ticks."
        )),
        Map.entry("titles.register.fade-out", comment(
            "Register title fade-out time in ticks."
        ))
    );

    /**
     * The private constructor keeps anyone from creating an instance, so all access goes through
     * forPath.
     */
    private ConfigComments() {
    }

    /**
     * Returns the stored line list for an exact path match, or null when the path has no entry.
     * For example, "max-tries" gives two lines and "sessions" gives null, so callers must check
     * for null before using the result, as buildLore does.
     */
    static List<String> forPath(String path) {
        return COMMENTS.get(path);
    }

    /**
     * Wraps the varargs lines in an immutable List. Each string becomes its own lore row once
     * buildLore adds the gray color prefix.
     */
    private static List<String> comment(String... lines) {
        return List.of(lines);
    }
}
