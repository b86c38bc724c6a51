/*
 * Walks a player through each authentication job with console lines typed at a test server,
 * checking the lines the plugin and server print. Players are usually set up with registered(),
 * which joins from an address and registers secret123. They then rejoin from another address so
 * that no session is restored. config() writes a key to config.yml and reloads ConfigValues, so a
 * change takes effect for the lines after it; fresh() clears the output so assertions see only the
 * step at hand.
 */
package com.selsaro.SimpleAuthReimagined;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** One test for each job of a player: joining, registering, logging in, sessions, lockouts, blocking. */
class AuthJobsTest extends PluginHarness {

    @Test
    void enablingWritesTheDefaultConfigAndRegistersCommandsAndListeners() throws Exception {
        assertSaw("S-A-R successfully enabled!");
        // The written config.yml must equal the bundled /config.yml exactly, so the defaults are
        // copied unchanged.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(configFile().toPath()));
        for (String name : List.of("login", "register", "changepass", "sar")) {
            assertNotNull(plugin.getCommand(name), name);
        }
        // ultralogin resolves to the very same command object as sar, making it an alias.
        assertSame(plugin.getCommand("sar"), server.getPluginCommand("ultralogin"));
        fresh("join Alice", "chat Alice hello");
        // A cancelled chat before registering shows the listeners are in place.
        assertSaw("[Alice] chat was cancelled: hello");
    }

    @Test
    void joiningPlayerIsPromptedOnEveryChannelWithTheTimerCountingDown() throws Exception {
        fresh("join Alice");
        // The prompts show only after a tick, and 20 further ticks take the countdown from 60s to
        // 59s.
        server.tick(1);
        assertSaw("[Alice] boss bar shown", "[Alice] Please register using /register <password>", "[Alice] action bar: Register within 60s",
                "[Alice] boss bar: Please register! Time left: 60s", "[Alice] title: REGISTER / Use /register <password>");
        server.tick(20);
        assertSaw("[Alice] action bar: Register within 59s", "[Alice] boss bar: Please register! Time left: 59s");

        run("chat Alice /register secret123 secret123", "quit Alice");
        // With only CHAT listed, the login prompt must reach chat and none of the bar or title
        // channels.
        config("send-messages-in", List.of("CHAT"));
        fresh("join Alice 10.0.0.2");
        server.tick(1);
        assertSaw("[Alice] Please login using /login <password>");
        assertNotSaw("action bar", "boss bar", "title");
    }

    @Test
    void playerWhoDoesNotAuthenticateInTimeIsKicked() throws Exception {
        config("max-register-timer", 2);
        run("join Alice");
        // max-register-timer 2 means 40 ticks at 20 per second; the kick is expected only on the
        // next tick.
        server.tick(40);
        assertNotSaw("kicked");
        server.tick(1);
        assertSaw("[Alice] kicked: Authentication timeout.", "Alice left the game");
        assertNull(server.getPlayerExact("Alice"));
    }

    @Test
    void registerStoresThePasswordAndLogsIn() {
        fresh("join Alice", "chat Alice /register secret123 secret123", "chat Alice hello", "sar getpass Alice");
        assertSaw("[Alice] Successfully registered.", "[Alice] boss bar hidden", "<Alice> hello", "Alice's password: secret123");
        // getpass recovers secret123, yet the string stored under the password key must not
        // contain it.
        String stored = server.getPlayerExact("Alice").getPersistentDataContainer().get(plugin.getPasswordKey(), PersistentDataType.STRING);
        assertFalse(stored.contains("secret123"), stored);
    }

    @Test
    void loginWithTheRightPasswordLogsInAndAWrongOneTellsTheTriesLeft() {
        registered("Alice", "10.0.0.1");
        // A new address skips the session, so the wrong password uses one of three tries and chat
        // stays blocked until login.
        fresh("quit Alice", "join Alice 10.0.0.2", "chat Alice /login wrong", "chat Alice hello");
        assertSaw("[Alice] Incorrect password! Tries left: 2", "[Alice] chat was cancelled");
        fresh("chat Alice /login secret123", "chat Alice hello");
        assertSaw("[Alice] Successfully logged in.", "<Alice> hello");
    }

    @Test
    void tooManyWrongPasswordsKickAndLockOutUntilTheLockEnds() throws Exception {
        config("wrong-password-lock-seconds", 1);
        registered("Alice", "10.0.0.1");
        fresh("quit Alice", "join Alice 10.0.0.2", "chat Alice /login a", "chat Alice /login b", "chat Alice /login c");
        // The third wrong password kicks, and the rejoin is refused before the player gets in,
        // with the same message.
        assertSaw("[Alice] Incorrect password! Tries left: 1", "[Alice] kicked: Too many incorrect passwords. Try again in 1 seconds.");
        fresh("join Alice 10.0.0.2");
        assertSaw("Alice was refused: Too many incorrect passwords. Try again in 1 seconds.");
        // No ticks pass here, so the test relies on the lock being measured in wall-clock time;
        // 1100 ms outlasts the one-second lock.
        Thread.sleep(1100);
        fresh("join Alice 10.0.0.2", "chat Alice /login secret123");
        assertSaw("[Alice] Successfully logged in.");
    }

    @Test
    void rejoinFromTheSameAddressRestoresTheSessionButNotFromAnother() {
        registered("Alice", "10.0.0.1");
        fresh("quit Alice", "join Alice 10.0.0.1", "chat Alice hello");
        assertSaw("[Alice] Welcome back! Session restored.", "<Alice> hello");
        fresh("quit Alice", "join Alice 10.0.0.2", "chat Alice hello");
        assertSaw("[Alice] Your saved session IP changed. Please login again.", "[Alice] chat was cancelled");
    }

    @Test
    void changepassChangesThePasswordAndNeedsTheOldOneWhenConfigured() throws Exception {
        registered("Alice", "10.0.0.1");
        fresh("chat Alice /changepass newpass123 newpass123", "sar getpass Alice");
        assertSaw("[Alice] Password changed successfully.", "Alice's password: newpass123");
        config("changing-pass-needs-oldpass", true);
        // With the old password required, the stale secret123 is refused and the current
        // newpass123 works.
        fresh("chat Alice /changepass secret123 other1234 other1234", "chat Alice /changepass newpass123 other1234 other1234", "sar getpass Alice");
        assertSaw("[Alice] Old password is incorrect.", "Alice's password: other1234");
    }

    @Test
    void beforeLoginEveryActionIsBlockedAndAfterLoginNone() {
        // Each action is typed as "act Alice" plus the action, and must print as cancelled before
        // login and never after.
        List<String> actions = List.of("move 5 5", "teleport ENDER_PEARL", "interact RIGHT_CLICK_BLOCK", "interact PHYSICAL", "break", "place",
                "drop", "swap", "held", "interact-entity", "bucket-empty", "bucket-fill", "portal", "consume", "sign", "craft", "pickup",
                "damage", "attack", "food", "vehicle", "glide");
        run("join Alice");
        fresh("chat Alice /sar", "chat Alice hello", "click Alice 3", "drag Alice 3 4");
        actions.forEach(action -> run("act Alice " + action));
        // Commands outside the allowed list, here /sar, are cancelled before login with the login
        // message.
        assertSaw("[Alice] You must login first.", "[Alice] command /sar was cancelled", "[Alice] chat was cancelled", "[Alice] click 3 was cancelled",
                "[Alice] drag was cancelled");
        actions.forEach(action -> assertSaw("[Alice] " + action + " was cancelled"));
        // A left click in the air and a teleport caused by a command get through even before
        // login.
        fresh("act Alice interact LEFT_CLICK_AIR", "act Alice teleport COMMAND");
        assertSaw("[Alice] interact LEFT_CLICK_AIR went through", "[Alice] teleport COMMAND went through");

        run("chat Alice /register secret123 secret123");
        // fresh clears the output, so the assertNotSaw below covers only what happens after
        // registering.
        fresh("chat Alice hello", "click Alice 3", "drag Alice 3 4");
        actions.forEach(action -> run("act Alice " + action));
        assertNotSaw("was cancelled");
    }

    @Test
    void tabCompletionOfThePasswordCommandsFollowsDisableTabcompletor() throws Exception {
        registered("Alice", "10.0.0.1");
        fresh("tab Alice /register ", "tab Alice /login ");
        // disable-tabcompletor defaults to true, so both commands complete to nothing.
        assertEquals(2, server.output().stream().filter(line -> line.equals("[Alice] completions: (none)")).count());
        config("disable-tabcompletor", false);
        fresh("tab Alice /register ");
        assertSaw("[Alice] completions: <password>");
        // "/register a " gives args ["a", ""]; length 2 selects index 1, <confirmPassword>.
        fresh("tab Alice /register a ");
        assertSaw("[Alice] completions: <confirmPassword>");
        // "/register a b " gives three args, more than the two names, so the list is empty.
        fresh("tab Alice /register a b ");
        assertSaw("[Alice] completions: (none)");
        fresh("tab Alice /login ");
        assertSaw("[Alice] completions: <password>");
        fresh("tab Alice /changepass ");
        assertSaw("[Alice] completions: <newPassword>");
        config("changing-pass-needs-oldpass", true);
        config("should-confirm-password", false);
        // With the old password needed, "/changepass a b " has three args and gets the third name,
        // <confirmPassword>. Register without confirmation has one name, so its second arg gets
        // nothing.
        fresh("tab Alice /changepass a b ", "tab Alice /register a ");
        assertSaw("[Alice] completions: <confirmPassword>", "[Alice] completions: (none)");
    }

    @Test
    void quittingLogsThePlayerOut() throws Exception {
        // With sessions disabled, even a rejoin from the same address must log in again.
        config("sessions.enabled", false);
        registered("Alice", "10.0.0.1");
        fresh("quit Alice", "join Alice 10.0.0.1", "chat Alice hello");
        assertSaw("[Alice] chat was cancelled");
    }
}
