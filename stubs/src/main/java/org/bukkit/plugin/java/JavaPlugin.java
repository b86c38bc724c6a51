/*
 * Stand-in of the Paper API (not the real thing): the base of a plugin's main class. The server
 * prepares it before constructing the class, so it is usable from the subclass's field initialisers.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static Server nextServer;
    private static PluginDescriptionFile nextDescription;
    private static File nextDataFolder;

    private final Server server = nextServer;
    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private final File configFile = new File(dataFolder, "config.yml");
    private final Logger logger;
    private FileConfiguration config;

    protected JavaPlugin() {
        String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                server.getLogger().log(record);
            }
        };
    }

    /** Called by the stand-in server just before it constructs a plugin's main class. */
    public static void prepare(Server server, PluginDescriptionFile description, File dataFolder) {
        nextServer = server;
        nextDescription = description;
        nextDataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The command of this name that this plugin declares, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again; a missing or broken file gives no values. */
    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            config.load(configFile);
        } catch (IOException | RuntimeException e) {
            logger.log(Level.SEVERE, "Cannot load " + configFile, e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Writes the jar's config.yml to the data folder, unless a config.yml is there already. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in != null) {
                dataFolder.mkdirs();
                Files.copy(in, configFile.toPath());
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
        }
    }
}
