/*
 * Drives the admin side through console lines typed at a test server. Each test gets a freshly
 * loaded plugin from PluginHarness and sets up an operator with admin(). It then clears output
 * with fresh() before each step and checks the printed lines, config.yml on disk via saved(), and
 * the live ConfigValues. versionList serves a fixed versions JSON on a local port and points the
 * JVM-wide simpleauth.update-api property at it; UpdateChecker reads that property inside its
 * async task. Because the property outlives the test, the update test resets it to an address the
 * tests treat as unreachable.
 */
package com.selsaro.SimpleAuthReimagined;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/** One test for each admin job: the sar subcommands, the config editor and the update notice. */
class AdminJobsTest extends PluginHarness {

    @Test
    void sarRefusesAPlayerWithoutThePermission() {
        // Bob is registered and so logged in, which makes the refusal a matter of permission
        // alone; the tab line checks that completion is refused as well.
        registered("Bob", "10.0.0.2");
        fresh("chat Bob /sar getpass Bob", "tab Bob /sar ");
        assertSaw("[Bob] You do not have permission to use UltraLogin admin commands.", "[Bob] completions: (none)");
        assertNotSaw("password: secret123");
    }

    @Test
    void editorSavesTogglesAndIntClicksAndSuggestsStringCommands() throws Exception {
        admin("Ann");
        // The clicks open the Advanced page and flip disable-tabcompletor. The tab line then
        // proves the new false value is live, since AuthCommandTabCompleter offers nothing while
        // it is true.
        fresh("chat Ann /sar edit", "click Ann 15", "click Ann 22", "tab Ann /register ");
        assertSaw("[Ann] opened \"SimpleAuth » Advanced\"", "Disable Tab Completor | Guide: | If true", "Current value: false",
                "[Ann] completions: <password>");
        // The default of true makes a missing key fail the assertion rather than pass as false.
        assertFalse(saved().getBoolean("disable-tabcompletor", true));

        // Whatever step each modified click stands for, the pair must leave max-tries at 7.
        fresh("click Ann 49", "click Ann 11", "click Ann 31 shift-left", "click Ann 31 right");
        assertSaw("[Ann] opened \"SimpleAuth » Main Menu\"", "[Ann] opened \"SimpleAuth » General\"", "Max Wrong Tries | Guide:");
        assertEquals(7, saved().getInt("max-tries"));
        // Checking ConfigValues as well as the file proves the editor both saves and reloads.
        assertEquals(7, plugin.getConfigValues().getMaxTries());

        fresh("click Ann 49", "click Ann 13", "click Ann 12");
        // String settings are not edited in the GUI: the click closes it and suggests a set
        // command that already carries the current value.
        assertSaw("[Ann] closed the inventory",
                "[Ann] Click to EDIT [click suggests: /ultralogin set messages.success-login <green>Successfully logged in.]");
        // ultralogin is the same command as sar, as AuthJobsTest asserts, so this runs the set
        // handler, which also reopens the main menu.
        fresh("chat Ann /ultralogin set messages.success-login <green>Welcome in");
        assertSaw("[Ann] Updated messages.success-login.", "[Ann] opened \"SimpleAuth » Main Menu\"");

        run("click Ann 11");
        // config.yml is changed behind the editor's back, so only the Reload click can bring 9
        // into ConfigValues; the page reopened afterwards is the one that was open.
        FileConfiguration onDisk = saved();
        onDisk.set("max-tries", 9);
        onDisk.save(configFile());
        fresh("click Ann 45");
        assertSaw("[Ann] Config successfully reloaded!", "[Ann] opened \"SimpleAuth » General\"", "Max Wrong Tries | Guide:");
        assertEquals(9, plugin.getConfigValues().getMaxTries());
        fresh("click Ann 53");
        assertSaw("[Ann] closed the inventory");
    }

    @Test
    void sarSetAndListSaveToTheConfigAndTakeEffect() throws Exception {
        admin("Ann");
        // The list value is split on commas with the surrounding spaces trimmed, as the assertions
        // below check.
        run("chat Ann /sar set messages.success-login <green>Welcome in, friend!", "chat Ann /sar list allowed-commands login, register, help",
                "chat Ann /sar set max-tries 1", "chat Ann /sar set disable-tabcompletor false");
        assertEquals("<green>Welcome in, friend!", saved().getString("messages.success-login", null));
        assertEquals(List.of("login", "register", "help"), saved().getStringList("allowed-commands"));
        // get rather than getInt: comparing with the boxed 1 checks the value was saved as a
        // number, not as the text "1".
        assertEquals(1, saved().get("max-tries"));
        registered("Bob", "10.0.0.2");
        // Each rejoin uses a new address, so no session is restored. /help gets past the login
        // block because it is now allowed, and a single wrong password kicks under max-tries 1.
        fresh("quit Bob", "join Bob 10.0.0.3", "chat Bob /help", "tab Bob /login ", "chat Bob /login secret123",
                "quit Bob", "join Bob 10.0.0.4", "chat Bob /login wrongpass1");
        assertSaw("[Bob] Unknown command.", "[Bob] completions: <password>", "[Bob] Welcome in, friend!", "[Bob] kicked: Too many incorrect passwords");
        assertNotSaw("[Bob] command /help was cancelled");
    }

    @Test
    void sarChangepassGetpassAndUnregisterAPlayer() {
        admin("Ann");
        registered("Bob", "10.0.0.2");
        fresh("chat Ann /sar changepass Bob newpass123 newpass123", "chat Ann /sar getpass Bob");
        // getpass printing newpass123 shows the stored password can be read back, not only
        // compared.
        assertSaw("[Ann] Password changed for Bob.", "[Bob] Your password was changed by an admin.", "[Ann] Bob's password: newpass123");
        fresh("chat Ann /sar unregister Bob", "join Bob 10.0.0.2");
        assertSaw("[Ann] Unregistered and kicked Bob.", "[Bob] kicked: You were unregistered by an admin.");
        // The register prompt comes one tick after the join, not during it.
        server.tick(1);
        assertSaw("[Bob] Please register using");
    }

    @Test
    void unregisterEveryoneNeedsThreeConfirmClicksAndCancelDoesNothing() {
        admin("Ann");
        registered("Bob", "10.0.0.2");
        // The cancel click closes the menu at 0/3; reopening shows the counter rising one per
        // click, and only the third click acts.
        fresh("chat Ann /sar unregister *", "click Ann 15");
        assertSaw("[Ann] opened \"Confirm Unregister Everyone\"", "slot 11: Confirm 0/3", "[Ann] Unregister everyone cancelled.");
        fresh("chat Ann /sar unregister *", "click Ann 11", "click Ann 11");
        assertSaw("[Ann]   slot 11: Confirm 1/3", "[Ann]   slot 11: Confirm 2/3");
        assertNotSaw("kicked");
        // Ann is unregistered along with Bob, so both are kicked and the count is 2.
        fresh("click Ann 11", "sar getpass Ann");
        assertSaw("[Ann] kicked: You were unregistered by an admin.", "[Bob] kicked: You were unregistered by an admin.",
                "Ann unregistered and kicked 2 online players.");
        assertNull(server.getPlayerExact("Bob"));
    }

    @Test
    void sarTabCompletion() {
        admin("Ann");
        run("join Bob");
        // getpass b offering Bob shows names are matched regardless of case; the list line offers
        // the entries already in the default allowed-commands.
        fresh("tab Ann /sar ", "tab Ann /sar unregister ", "tab Ann /sar getpass b", "tab Ann /sar set max-t", "tab Ann /sar list allowed-commands ");
        assertSaw("[Ann] completions: edit, changepass, getpass, unregister, set, list", "[Ann] completions: *, Ann, Bob",
                "[Ann] completions: Bob", "[Ann] completions: max-tries", "[Ann] completions: login, register");
    }

    @Test
    void operatorIsToldOfANewerReleaseTwoSecondsAfterJoining() throws Exception {
        // Versions are listed newest first, so 1.1.0 is the one UpdateChecker keeps.
        HttpServer modrinth = versionList("[{\"version_number\":\"1.1.0\"},{\"version_number\":\"1.0.0\"}]");
        try {
            run("op Ann", "join Ann");
            // awaitAsync lets the HTTP check finish before any tick, so only ticks decide the
            // timing: silent after 39, shown on the 40th, two seconds at 20 ticks each.
            server.getScheduler().awaitAsync();
            server.tick(39);
            assertNotSaw("New update available!");
            server.tick(1);
            assertSaw("[Ann] [SimpleAuth] New update available!", "[Ann] [SimpleAuth] Current Version of UltraLogin: 1.0.0",
                    "[Ann] [SimpleAuth] Latest Version of UltraLogin: 1.1.0",
                    "[Ann] [SimpleAuth] Download: https://modrinth.com/plugin/simple-auth-reimagined");
        } finally {
            modrinth.stop(0);
            // The property is JVM-wide; pointing it at an address the tests treat as unreachable
            // keeps later plugins from querying this stopped server.
            System.setProperty("simpleauth.update-api", "http://127.0.0.1:9");
        }
    }

    /** Serves the version list at Modrinth's path on 127.0.0.1 and points the plugin at it. */
    static HttpServer versionList(String json) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the property below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v2/project/simple-auth-reimagined/version", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The length sent must be the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("simpleauth.update-api", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }
}
