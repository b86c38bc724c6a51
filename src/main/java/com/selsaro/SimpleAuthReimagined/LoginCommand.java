/*
 * Handles /login for players. It refuses players who are already authenticated or not yet
 * registered, then checks the first argument against the stored password through AuthManager. On a
 * match it marks the player authenticated and sends the configured success text. Otherwise
 * AuthManager records the failure before the player is told how many attempts remain.
 */
package com.selsaro.SimpleAuthReimagined;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LoginCommand implements CommandExecutor {

    private final LoginPlugin plugin;
    private final AuthManager authManager;

    public LoginCommand(LoginPlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            // The checks run in this order so that a logged-in player is never counted as failing
            // and an unregistered player is pointed to /register instead.
            if (authManager.isAuthenticated(player)) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>You are already logged in.")); return true; }
            if (!authManager.isRegistered(player)) { player.sendMessage(plugin.getMiniMessage().deserialize(plugin.getConfigValues().getRegisterMsg())); return true; }
            if (args.length < 1) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /login <password>")); return true; }
            if (authManager.checkPassword(player, args[0])) { authManager.successAuth(player); player.sendMessage(plugin.getMiniMessage().deserialize(plugin.getConfigValues().getSuccessLogin())); }
            else {
                // A true result means AuthManager has already dealt with this failed attempt, so
                // nothing more is sent from here.
                if (authManager.handleFailedLogin(player)) return true;
                int remaining = authManager.getRemainingLoginAttempts(player);
                // A negative count drops the tries-left part; a count of 2 gives "Incorrect
                // password! Tries left: 2".
                String message = remaining >= 0 ? "<red>Incorrect password! <yellow>Tries left: " + remaining : "<red>Incorrect password!";
                player.sendMessage(plugin.getMiniMessage().deserialize(message));
            }
            return true;
        }
        // Every path returns true, so Bukkit never prints the command's usage text; non-player
        // senders get plain text, not MiniMessage.
        sender.sendMessage("Only players can execute this command."); return true;
    }
}
