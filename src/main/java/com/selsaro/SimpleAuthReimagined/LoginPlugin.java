/*
 * Plugin entry point that builds the shared services and wires every command and listener to them
 * when the server enables the plugin. The config and update objects are created as field
 * initializers at construction. AuthManager, the config GUI and the command handlers are created
 * in onEnable, and they all share one AuthManager. The static instance, the MiniMessage parser,
 * the password key and the session map are exposed for the other classes.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class LoginPlugin extends JavaPlugin {
    private static LoginPlugin instance;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private NamespacedKey passwordKey;
    /**
     * These initializers run during construction, so ConfigValues first loads before
     * saveDefaultConfig has run; onEnable reloads it afterwards.
     */
    ConfigValues configValues = new ConfigValues(this); UpdateChecker updateChecker = new UpdateChecker(this);
    UpdateListener updateListener = new UpdateListener(this, updateChecker);
    /**
     * Keyed by player UUID; getSessionCache returns this map itself, so every class that uses it
     * reads and changes this one instance.
     */
    private final Map<UUID, AuthSession> sessionCache = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // Reloads after saveDefaultConfig so that the loaded values match the file that is now on
        // disk.
        configValues.reload(this);
        // The key is only assigned here, so getPasswordKey returns null before onEnable has run.
        this.passwordKey = new NamespacedKey(this, "player_password");

        AuthManager authManager = new AuthManager(this);
        ConfigEditorGui configEditorGui = new ConfigEditorGui(this);
        SimpleAuthCommand simpleAuthCommand = new SimpleAuthCommand(this, authManager, configEditorGui);
        getServer().getPluginManager().registerEvents(new AuthListener(this, authManager), this);
        getServer().getPluginManager().registerEvents(configEditorGui, this);
        getServer().getPluginManager().registerEvents(simpleAuthCommand, this);
        getServer().getPluginManager().registerEvents(updateListener, this);

        // getCommand's result is used without a check, so each of these command names must be
        // declared in plugin.yml, or enabling fails with a NullPointerException.
        getCommand("login").setExecutor(new LoginCommand(this, authManager));
        getCommand("register").setExecutor(new RegisterCommand(this, authManager));
        getCommand("sar").setExecutor(simpleAuthCommand);
        getCommand("changepass").setExecutor(new ChangePasswordCommand(this, authManager));

    getCommand("sar").setTabCompleter(simpleAuthCommand);

    // One completer instance is shared by the three password commands.
    AuthCommandTabCompleter authCommandTabCompleter = new AuthCommandTabCompleter(this);
    getCommand("login").setTabCompleter(authCommandTabCompleter);
    getCommand("register").setTabCompleter(authCommandTabCompleter);
    getCommand("changepass").setTabCompleter(authCommandTabCompleter);

        getLogger().info("S-A-R successfully enabled!");
    }

    public static LoginPlugin getInstance() { return instance; }

    public MiniMessage getMiniMessage() {
        return miniMessage;
    }

    public NamespacedKey getPasswordKey() {
        return passwordKey;
    }

    public Map<UUID, AuthSession> getSessionCache() { return sessionCache; }

    public ConfigValues getConfigValues() { return configValues; }
}
