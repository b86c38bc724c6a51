/*
 * Handles /register for players. It rejects players who are already registered, then checks the
 * argument count, the optional confirmation and the password length against the configured bounds.
 * Only after every check passes does it store the password through AuthManager and log the player
 * in straight away.
 */
package com.selsaro.SimpleAuthReimagined;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RegisterCommand implements CommandExecutor {

    private final LoginPlugin plugin;
    private final AuthManager authManager;

    public RegisterCommand(LoginPlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            if (authManager.isRegistered(player)) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>You are already registered! Use /login.")); return true; }
            int min = plugin.getConfigValues().getMinPasswordLength(); int max = plugin.getConfigValues().getMaxPasswordLength();
            boolean requireConfirm = plugin.getConfigValues().isShouldConfirmPassword();
            // With confirmation on, two arguments are required and must match exactly, case
            // included; with it off, only the first argument is used and any extra arguments are
            // ignored.
            if (requireConfirm) {
                if (args.length < 2) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /register <password> <confirmPassword>")); return true; }
                if (!args[0].equals(args[1])) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>Passwords do not match!")); return true; }
            } else { if (args.length < 1) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /register <password>")); return true; } }
            String password = args[0];
            // The bounds are inclusive: with min 8 and max 16, "secret" (6 characters) is refused
            // and a 16-character password passes.
            if (password.length() < min || password.length() > max) { player.sendMessage(plugin.getMiniMessage().deserialize("<red>Password must be between " + min + " and " + max + " characters.")); return true; }
            // successAuth follows registerPlayer so that a newly registered player does not have
            // to run /login afterwards.
            authManager.registerPlayer(player, password); authManager.successAuth(player); player.sendMessage(plugin.getMiniMessage().deserialize(plugin.getConfigValues().getSuccessRegister()));
            return true;
        }
        sender.sendMessage("Only players can execute this command."); return true;
    }
}
