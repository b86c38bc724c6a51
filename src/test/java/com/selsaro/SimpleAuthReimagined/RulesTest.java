/*
 * Checks the refusals and edge cases beneath the player and admin jobs. These cover argument
 * counts, inclusive length bounds, non-player senders, offline or unregistered targets, a zero try
 * limit and an expired session. They also cover the editor's floors, the other spelling of a
 * config key and each silent case of the update notice. Tests use the PluginHarness helpers plus
 * count, which tells how many output lines contain a text, for messages that must appear an exact
 * number of times.
 */
package com.selsaro.SimpleAuthReimagined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/** The rules, refusals and error paths that the jobs rest on. */
class RulesTest extends PluginHarness {

    private long count(String text) {
        return server.output().stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void registerRefusesUntilEveryCheckPassesWithInclusiveLengthBounds() throws Exception {
        run("join Alice");
        // short77 is 7 characters and the long one 17, one past each bound, so both earn the
        // length message; 16 characters then passes.
        fresh("chat Alice /register secret123", "chat Alice /register secret123 secret124", "chat Alice /register short77 short77",
                "chat Alice /register 12345678901234567 12345678901234567");
        assertSaw("[Alice] Usage: /register <password> <confirmPassword>", "[Alice] Passwords do not match!");
        assertEquals(2, count("[Alice] Password must be between 8 and 16 characters."));
        assertNotSaw("Successfully registered");
        fresh("chat Alice /register 1234567890123456 1234567890123456", "chat Alice /register secret123 secret123");
        assertSaw("[Alice] Successfully registered.", "[Alice] You are already registered! Use /login.");

        config("should-confirm-password", false);
        // Without confirmation only the first argument counts: 12345678, exactly the minimum of 8,
        // is stored and other is ignored.
        fresh("join Bob", "chat Bob /register", "chat Bob /register 12345678 other");
        assertSaw("[Bob] Usage: /register <password>", "[Bob] Successfully registered.");
        run("sar getpass Bob");
        assertSaw("Bob's password: 12345678");
    }

    @Test
    void loginRefusesUnregisteredAndLoggedInPlayersAndAMissingPassword() {
        fresh("join Alice", "chat Alice /login secret123");
        assertSaw("[Alice] Please register using /register <password>");
        run("chat Alice /register secret123 secret123");
        // Rejoining from a new address avoids the session, so the bare /login reaches the usage
        // check.
        fresh("chat Alice /login secret123", "quit Alice", "join Alice 10.0.0.5", "chat Alice /login");
        assertSaw("[Alice] You are already logged in.", "[Alice] Usage: /login <password>");
    }

    @Test
    void changepassRefusals() throws Exception {
        // changepass joins the allowed commands so that before login it reaches its own logged-in
        // check instead of the general command block.
        config("allowed-commands", List.of("login", "register", "changepass"));
        fresh("join Alice", "chat Alice /changepass newpass123 newpass123");
        assertSaw("[Alice] You must be logged in before changing your password.");
        // None of these refusals may change the password, which getpass confirms is still
        // secret123.
        fresh("chat Alice /register secret123 secret123", "chat Alice /changepass newpass123", "chat Alice /changepass newpass123 other1234",
                "chat Alice /changepass short short", "sar getpass Alice");
        assertSaw("[Alice] Usage: /changepass <newPassword> <confirmPassword>", "[Alice] Passwords do not match.",
                "[Alice] Password must be between 8 and 16 characters.", "Alice's password: secret123");
        config("allow-changing-pass", false);
        // With allow-changing-pass off, even a valid change is refused.
        fresh("chat Alice /changepass newpass123 newpass123");
        assertSaw("[Alice] Password changing is disabled.");
    }

    @Test
    void commandsRefuseSendersThatAreNotPlayers() {
        fresh("login secret123", "register secret123 secret123", "changepass a b", "sar edit", "sar unregister *");
        // Two of the three player commands use this wording and one uses the other, hence the
        // count of 2.
        assertEquals(2, count("Only players can execute this command."));
        assertSaw("Only players can use this command.", "Only players can open the editor GUI.", "Console cannot confirm this action through GUI.");
    }

    @Test
    void sarUsageAndTargetRefusals() {
        run("join Bob");
        fresh("sar", "sar nothing", "sar set max-tries", "sar list allowed-commands", "sar changepass Bob a", "sar getpass", "sar unregister");
        // Both the bare sar and an unknown subcommand print the help list.
        assertEquals(2, count("UltraLogin commands:"));
        assertSaw("Usage: /ultralogin set <path> <value>", "Usage: /ultralogin list <path> <comma separated values>",
                "Usage: /ultralogin changepass <player> <newPass> <confirmPass>", "Usage: /ultralogin getpass <player>",
                "Usage: /ultralogin unregister <player|*>");
        fresh("sar changepass Zed newpass123 newpass123", "sar getpass Zed", "sar unregister Zed");
        // Zed is not online, so each of the three subcommands refuses.
        assertEquals(3, count("That player must be online."));
        fresh("sar getpass Bob", "sar changepass Bob newpass123 other1234", "sar changepass Bob short short");
        // Bob is online but never registered; the changepass mismatch and the short password are
        // still refused as they are for players.
        assertSaw("That player is not registered.", "Passwords do not match.", "Password must be between 8 and 16 characters.");
    }

    @Test
    void maxTriesZeroMeansNoLimit() throws Exception {
        config("max-tries", 0);
        registered("Alice", "10.0.0.1");
        fresh("quit Alice", "join Alice 10.0.0.2");
        for (int i = 0; i < 5; i++) {
            run("chat Alice /login wrong");
        }
        // max-tries 0 means no limit: five wrong passwords each fail, with no tries count and no
        // kick.
        assertEquals(5, count("[Alice] Incorrect password!"));
        assertNotSaw("Tries left", "kicked");
    }

    @Test
    void anExpiredSessionIsNotRestored() throws Exception {
        // A duration of 0 minutes leaves the session expired at once, so the rejoin neither
        // restores it nor reports an address change.
        config("sessions.duration-minutes", 0);
        registered("Alice", "10.0.0.1");
        fresh("quit Alice", "join Alice 10.0.0.1", "chat Alice hello");
        assertSaw("[Alice] chat was cancelled");
        assertNotSaw("Welcome back", "session IP changed");
    }

    @Test
    void editorIntClicksStopAtTheirFloor() throws Exception {
        config("max-login-timer", 2);
        admin("Ann");
        // Starting from 8 and the configured 2, the shift-right clicks would go below the floors;
        // min-password-length stops at 1 and max-login-timer at 0.
        run("chat Ann /sar edit", "click Ann 11", "click Ann 13 shift-right", "click Ann 13 shift-right", "click Ann 28 shift-right");
        assertEquals(1, saved().getInt("min-password-length"));
        assertEquals(0, saved().getInt("max-login-timer"));
    }

    @Test
    void oldPasswordSettingFallsBackToTheOtherSpelling() throws Exception {
        // Clearing the usual key leaves only the other spelling, whose true value must bring back
        // the three-argument changepass.
        config("changing-pass-needs-oldpass", null);
        config("changing-pass-need-oldpass", true);
        registered("Alice", "10.0.0.1");
        fresh("chat Alice /changepass newpass123 newpass123");
        assertSaw("[Alice] Usage: /changepass <oldPassword> <newPassword> <confirmPassword>");
    }

    /** Runs the lines, waits for the update check and then for the notice's two seconds. */
    private void joinAndWaitForTheNotice(String... lines) throws Exception {
        run(lines);
        // awaitAsync waits for the HTTP check, then 40 ticks cover the notice's two-second delay.
        server.getScheduler().awaitAsync();
        server.tick(40);
    }

    @Test
    void updateNoticeIsSilentForNonOperatorsWhenOffWhenCurrentAndWhenUnreachable() throws Exception {
        HttpServer newer = AdminJobsTest.versionList("[{\"version_number\":\"1.1.0\"}]");
        // Bob is not an operator, so the newer 1.1.0 release stays unannounced to him.
        run("join Bob");
        config("track-updates", false);
        // Ann is an operator, but track-updates is off.
        joinAndWaitForTheNotice("op Ann", "join Ann");
        newer.stop(0);
        config("track-updates", true);
        HttpServer current = AdminJobsTest.versionList("[{\"version_number\":\"1.0.0\"}]");
        // The server now reports 1.0.0, the running version, so no update is available.
        joinAndWaitForTheNotice("quit Ann", "join Ann");
        current.stop(0);
        System.setProperty("simpleauth.update-api", "http://127.0.0.1:9");
        // The unreachable address gives the only warning; PluginHarness fails tests on SEVERE
        // lines but lets WARNING lines pass.
        joinAndWaitForTheNotice("quit Ann", "join Ann");
        assertNotSaw("[SimpleAuth]");
        assertEquals(1, count("[WARNING] [SimpleAuthReimagined] Could not check for updates"));
    }
}
