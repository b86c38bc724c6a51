package com.selsaro.SimpleAuthReimagined;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server with the plugin from the test class path, and types console lines at it. */
abstract class PluginHarness {
    @TempDir
    File dir;
    StandInServer server;
    LoginPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir);
        plugin = (LoginPlugin) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopWithoutErrors() {
        server.stop();
        assertFalse(saw("[SEVERE]") || saw("Cannot run"), String.join("\n", server.output()));
    }

    File configFile() {
        return new File(dir, "plugins/SimpleAuthReimagined/config.yml");
    }

    /** Edits config.yml on disk and has the plugin read it again, as the editor's Reload does. */
    void config(String path, Object value) throws Exception {
        FileConfiguration file = saved();
        file.set(path, value);
        file.save(configFile());
        plugin.getConfigValues().reload(plugin);
    }

    FileConfiguration saved() throws Exception {
        FileConfiguration file = new FileConfiguration();
        file.load(configFile());
        return file;
    }

    void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    /** Clears what was printed, then runs the lines. */
    void fresh(String... lines) {
        server.output().clear();
        run(lines);
    }

    boolean saw(String text) {
        synchronized (server.output()) {
            return server.output().stream().anyMatch(line -> line.contains(text));
        }
    }

    void assertSaw(String... texts) {
        for (String text : texts) {
            assertTrue(saw(text), "no \"" + text + "\" in:\n" + String.join("\n", server.output()));
        }
    }

    void assertNotSaw(String... texts) {
        for (String text : texts) {
            assertFalse(saw(text), "\"" + text + "\" in:\n" + String.join("\n", server.output()));
        }
    }

    /** Joins from the address and registers with secret123. */
    void registered(String name, String ip) {
        run("join " + name + " " + ip, "chat " + name + " /register secret123 secret123");
    }

    /** An operator who has registered and so is logged in. */
    void admin(String name) {
        run("op " + name);
        registered(name, "10.0.0.9");
    }
}
