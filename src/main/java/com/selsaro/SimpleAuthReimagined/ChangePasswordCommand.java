/*
 * Lets a logged-in player change their password after a chain of checks that run in order. It
 * checks that changing is enabled, the player is logged in and registered, the argument count fits
 * the configured form, the old password matches when required, the two new entries match and the
 * length is in range. A failed check sends a message and stops. On success, AuthManager saves the
 * new encrypted password and successAuth refreshes the saved session. Returning true in every
 * branch stops Bukkit from printing the command's usage text.
 */
package com.selsaro.SimpleAuthReimagined;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ChangePasswordCommand implements CommandExecutor {
    private final LoginPlugin plugin;
    private final AuthManager authManager;

    public ChangePasswordCommand(LoginPlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(sender instanceof Player player) {
            ConfigValues config = plugin.getConfigValues();

            if (!config.isAllowChangingPass()) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>Password changing is disabled."));
                return true;
            }
            if (!authManager.isAuthenticated(player)) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>You must be logged in before changing your password."));
                return true;
            }
            if (!authManager.isRegistered(player)) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>You are not registered yet."));
                return true;
            }
            boolean needsOldPass = config.isChangingPassNeedsOldPass();
            // With the old password required the form is old, new, confirm (3 arguments);
            // otherwise it is new, confirm (2 arguments).
            int expectedArgs = needsOldPass ? 3 : 2;
            if (args.length != expectedArgs) {
                player.sendMessage(plugin.getMiniMessage().deserialize(needsOldPass
                        ? "<red>Usage: /changepass <oldPassword> <newPassword> <confirmPassword>"
                        : "<red>Usage: /changepass <newPassword> <confirmPassword>"));
                return true;
            }
            // When the old password comes first, this index moves the new password past args[0].
            int newPassIndex = needsOldPass ? 1 : 0;
            // A wrong old password here is not sent to handleFailedLogin, so it adds no failure
            // and causes no lock or kick.
            if (needsOldPass && !authManager.checkPassword(player, args[0])) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>Old password is incorrect."));
                return true;
            }
            String newPassword = args[newPassIndex];
            String confirmPassword = args[newPassIndex + 1];
            if (!newPassword.equals(confirmPassword)) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>Passwords do not match."));
                return true;
            }
            // Both bounds are inclusive: with min 6 and max 32, lengths 6 through 32 pass.
            if (newPassword.length() < config.getMinPasswordLength() || newPassword.length() > config.getMaxPasswordLength()) {
                player.sendMessage(plugin.getMiniMessage().deserialize("<red>Password must be between " + config.getMinPasswordLength() + " and " + config.getMaxPasswordLength() + " characters."));
                return true;
            }
            authManager.changePassword(player, newPassword);
            // The player is already logged in, so this mainly saves a new session time and IP and
            // clears any failure count.
            authManager.successAuth(player);
            player.sendMessage(plugin.getMiniMessage().deserialize("<green>Password changed successfully."));
        }else{
            sender.sendMessage("Only players can use this command.");
        }
        return true;
    }
}
