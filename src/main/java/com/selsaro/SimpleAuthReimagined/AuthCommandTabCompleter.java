/*
 * Tab completion shared by /login, /register and /changepass. While disable-tabcompletor is on it
 * offers nothing at all; otherwise it offers the name of the argument being typed, as the command's
 * usage line writes it.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

public class AuthCommandTabCompleter implements TabCompleter {
    private final LoginPlugin plugin;

    public AuthCommandTabCompleter(LoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        ConfigValues config = plugin.getConfigValues();
        // An empty list, not null, so the server does not offer player names instead.
        if (config.isDisableTabCompletor()) {
            return Collections.emptyList();
        }
        List<String> argumentNames = switch (command.getName()) {
            case "login" -> List.of("<password>");
            case "register" -> config.isShouldConfirmPassword() ? List.of("<password>", "<confirmPassword>") : List.of("<password>");
            case "changepass" -> config.isChangingPassNeedsOldPass()
                    ? List.of("<oldPassword>", "<newPassword>", "<confirmPassword>")
                    : List.of("<newPassword>", "<confirmPassword>");
            default -> List.of();
        };
        if (args.length > argumentNames.size()) {
            return Collections.emptyList();
        }
        return List.of(argumentNames.get(args.length - 1));
    }
}
