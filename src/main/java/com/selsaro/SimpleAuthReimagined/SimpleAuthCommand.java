/*
 * Handles the plugin's admin command. It checks the admin permission, then dispatches on the first
 * argument to subcommands that open the config editor GUI, write config values, change or show a
 * player's stored password, or unregister one player or everyone online. Config writes save the
 * file, reload the cached config values, and then reopen the editor for players. Unregistering
 * everyone goes through a 27-slot confirmation inventory whose holder carries the click count, and
 * the same instance listens to clicks and drags on it. Tab completion follows the same subcommand
 * structure.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Implements both the command interfaces and Listener, so the confirmation inventory it opens is
 * handled by this same instance.
 */
public class SimpleAuthCommand extends ConfigEditUtils implements CommandExecutor, TabCompleter, Listener {
    /**
     * Used only as the visible title; the click and drag handlers recognise the inventory by its
     * holder type, not by this text.
     */
    private static final String CONFIRM_TITLE = "Confirm Unregister Everyone";
    /**
     * Suggestions for the first argument, matched by case-insensitive prefix in filter.
     */
    private static final List<String> ROOT_COMPLETIONS = List.of("edit", "changepass", "getpass", "unregister", "set", "list");
    /**
     * Offered when completing the path for set and list; the handlers themselves accept any path,
     * not only these keys.
     */
    private static final List<String> CONFIG_PATHS = List.of(
            "sessions.enabled",
            "sessions.duration-minutes",
            "allowed-commands",
            "send-messages-in",
            "max-login-timer",
            "max-register-timer",
            "min-password-length",
            "max-password-length",
            "max-tries",
            "wrong-password-lock-seconds",
            "should-confirm-password",
            "allow-changing-pass",
            "changing-pass-needs-oldpass",
            "disable-tabcompletor",
            "messages.login-msg",
            "messages.register-msg",
            "messages.success-login",
            "messages.success-register",
            "messages.timeout",
            "messages.blocked-command",
            "messages.actionbar-login",
            "messages.actionbar-register",
            "messages.bossbar-login",
            "messages.bossbar-register",
            "titles.login.title",
            "titles.login.subtitle",
            "titles.login.fade-in",
            "titles.login.stay",
            "titles.login.fade-out",
            "titles.register.title",
            "titles.register.subtitle",
            "titles.register.fade-in",
            "titles.register.stay",
            "titles.register.fade-out");

    private final LoginPlugin plugin;
    private final AuthManager authManager;
    private final ConfigEditorGui configEditorGui;

    public SimpleAuthCommand(LoginPlugin plugin, AuthManager authManager, ConfigEditorGui configEditorGui) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.configEditorGui = configEditorGui;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender,
                             @NotNull Command command,
                             @NotNull String label,
                             @NotNull String[] args) {
        // Returning true after the refusal keeps Bukkit from also printing the command's usage
        // text.
        if (!sender.hasPermission("ultralogin.admin")) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>You do not have permission to use UltraLogin admin commands."));
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Only the subcommand is lowercased; the later arguments (player names, passwords, values)
        // keep their case.
        String subCommand = args[0].toLowerCase();
        if (subCommand.equals("edit")) {
            if (sender instanceof Player player) {
                configEditorGui.open(player);
                return true;
            }
            sender.sendMessage("Only players can open the editor GUI.");
            return true;
        }

        if (subCommand.equals("set")) {
            return handleConfigSet(sender, args);
        }

        if (subCommand.equals("list")) {
            return handleConfigList(sender, args);
        }

        if (subCommand.equals("changepass")) {
            return handleAdminChangePass(sender, args);
        }

        if (subCommand.equals("getpass")) {
            return handleGetPass(sender, args);
        }

        if (subCommand.equals("unregister")) {
            return handleUnregister(sender, args);
        }

        // An unknown subcommand falls through to the usage list.
        sendUsage(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender,
                                      @NotNull Command command,
                                      @NotNull String label,
                                      @NotNull String[] args) {
        if (!sender.hasPermission("ultralogin.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return filter(ROOT_COMPLETIONS, args[0]);
        }

        String subCommand = args[0].toLowerCase();
        // Only the second argument is completed here; the password arguments get no suggestions.
        if ((subCommand.equals("changepass") || subCommand.equals("getpass")) && args.length == 2) {
            return onlinePlayerNames(args[1]);
        }

        if (subCommand.equals("unregister")) {
            if (args.length == 2) {
                // "*" is listed first, ahead of the online names, and is filtered by the same
                // prefix so typing "*" keeps only it.
                return filter(Stream.concat(Stream.of("*"), Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)).toList(), args[1]);
            }
            return Collections.emptyList();
        }

        if ((subCommand.equals("set") || subCommand.equals("list")) && args.length == 2) {
            return filter(CONFIG_PATHS, args[1]);
        }

        // The third argument suggests the path's current value, for example "5" for max-tries when
        // the typed text is empty or starts with "5".
        if ((subCommand.equals("set") || subCommand.equals("list")) && args.length == 3) {
            String currentValue = currentConfigValue(args[1]);
            if (currentValue.isEmpty()) {
                return Collections.emptyList();
            }
            return filter(List.of(currentValue), args[2]);
        }

        return Collections.emptyList();
    }

    @EventHandler
    public void onConfirmClick(InventoryClickEvent event) {
        // Matching on the holder type leaves every other inventory alone, even one that shows the
        // same title.
        if (!(event.getView().getTopInventory().getHolder() instanceof ConfirmEveryoneHolder holder)) {
            return;
        }

        // Raw slots at or above the top size belong to the clicker's own inventory, so those
        // clicks are neither cancelled nor handled.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            return;
        }

        // Cancelled so the button items cannot be picked up or moved.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Slot 15 is the Cancel button drawn by refreshConfirmInventory.
        if (event.getRawSlot() == 15) {
            player.closeInventory();
            player.sendMessage(plugin.getMiniMessage().deserialize("<yellow>Unregister everyone cancelled."));
            return;
        }

        if (event.getRawSlot() != 11) {
            return;
        }

        // The confirm button has to be clicked three times before anything happens
        holder.confirmClicks++;
        // For example, the first click redraws the button as "Confirm 1/3", the second as "2/3",
        // and the third passes on to the unregister loop.
        if (holder.confirmClicks < 3) {
            refreshConfirmInventory(holder);
            return;
        }

        // The online players are copied so the loop and the logged count both work from one fixed
        // snapshot.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // The name is read before the loop because the clicking admin is online too and is
        // unregistered along with everyone else.
        String adminName = player.getName();

        for (Player onlinePlayer : players) {
            authManager.unregisterAndUnauthenticate(
                    onlinePlayer,
                    true,
                    Component.text("You were unregistered by an admin.")
            );
        }

        plugin.getLogger().info(adminName + " unregistered and kicked " + players.size() + " online players.");
    }

    @EventHandler
    public void onConfirmDrag(InventoryDragEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof ConfirmEveryoneHolder)) {
            return;
        }

        // If any dragged slot lands in the top inventory, the whole drag is cancelled; drags that
        // stay in the player's own inventory are allowed.
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private boolean handleConfigSet(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /ultralogin set <path> <value>"));
            return true;
        }

        String path = args[1];
        // Joining the rest of the arguments lets values contain spaces, such as message texts.
        String value = joinArgs(args, 2);
        Object current = plugin.getConfig().get(path);
        // The stored type follows the existing value. If it is Boolean, only "true" (any case)
        // becomes true. If it is Integer, "30" becomes 30, while "abc" or a ten-digit number is
        // stored as a string. Missing paths get a string.
        plugin.getConfig().set(path, current instanceof Boolean ? Boolean.valueOf(value)
                : current instanceof Integer && value.matches("-?\\d{1,9}") ? Integer.valueOf(value) : value);
        // The file is saved before the cached values are reloaded, so the reload sees the new
        // setting.
        saveAndReload();
        sender.sendMessage(plugin.getMiniMessage().deserialize("<green>Updated <yellow>" + path + "</yellow>."));
        // Players are sent back to the editor GUI; console only gets the message.
        if (sender instanceof Player player) {
            configEditorGui.open(player);
        }
        return true;
    }

    private boolean handleConfigList(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /ultralogin list <path> <comma separated values>"));
            return true;
        }

        String path = args[1];
        // For example, "a, b,,c " becomes [a, b, c]. Blank entries are dropped, so all-comma input
        // stores an empty list.
        List<String> values = splitList(joinArgs(args, 2));
        // The whole list is replaced, not appended to.
        plugin.getConfig().set(path, values);
        saveAndReload();
        sender.sendMessage(plugin.getMiniMessage().deserialize("<green>Updated list <yellow>" + path + "</yellow>."));
        if (sender instanceof Player player) {
            configEditorGui.open(player);
        }
        return true;
    }

    private boolean handleAdminChangePass(CommandSender sender, String[] args) {
        // Exactly four arguments, so neither password can contain spaces.
        if (args.length != 4) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /ultralogin changepass <player> <newPass> <confirmPass>"));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>That player must be online."));
            return true;
        }

        String newPassword = args[2];
        if (!newPassword.equals(args[3])) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Passwords do not match."));
            return true;
        }

        ConfigValues config = plugin.getConfigValues();
        // Both bounds are inclusive and read from the cached config values.
        if (newPassword.length() < config.getMinPasswordLength() || newPassword.length() > config.getMaxPasswordLength()) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Password must be between " + config.getMinPasswordLength() + " and " + config.getMaxPasswordLength() + " characters."));
            return true;
        }

        authManager.changePassword(target, newPassword);
        sender.sendMessage(plugin.getMiniMessage().deserialize("<green>Password changed for <yellow>" + target.getName() + "</yellow>."));
        target.sendMessage(plugin.getMiniMessage().deserialize("<yellow>Your password was changed by an admin."));
        return true;
    }

    private boolean handleGetPass(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /ultralogin getpass <player>"));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>That player must be online."));
            return true;
        }

        // A null result is treated as the player having no registration.
        String password = authManager.getPassword(target);
        if (password == null) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>That player is not registered."));
            return true;
        }

        // The password is appended as a plain text component rather than passed through
        // MiniMessage, so tags inside it are shown literally.
        sender.sendMessage(plugin.getMiniMessage().deserialize("<yellow>" + target.getName() + "'s password: ")
                .append(Component.text(password, NamedTextColor.WHITE)));
        return true;
    }

    private boolean handleUnregister(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>Usage: /ultralogin unregister <player|*>"));
            return true;
        }

        // "*" is accepted only from a player, because it needs the confirmation GUI.
        if (args[1].equals("*")) {
            if (sender instanceof Player player) {
                openConfirmEveryone(player);
                return true;
            }

            sender.sendMessage("Console cannot confirm this action through GUI.");
            return true;
        }

        // getPlayerExact needs the full name of an online player.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getMiniMessage().deserialize("<red>That player must be online."));
            return true;
        }

        authManager.unregisterAndUnauthenticate(
                target,
                true,
                Component.text("You were unregistered by an admin.")
        );
        sender.sendMessage(plugin.getMiniMessage().deserialize("<green>Unregistered and kicked <yellow>" + target.getName() + "</yellow>."));
        return true;
    }

    private void openConfirmEveryone(Player player) {
        ConfirmEveryoneHolder holder = new ConfirmEveryoneHolder();
        // 27 slots make three rows; the buttons sit in the middle row at slots 11, 13 and 15.
        Inventory inventory = Bukkit.createInventory(holder, 27, CONFIRM_TITLE);
        // The holder is created first because createInventory takes it, then linked back so
        // refreshConfirmInventory can reach the inventory.
        holder.setInventory(inventory);
        refreshConfirmInventory(holder);
        player.openInventory(inventory);
    }

    private void refreshConfirmInventory(ConfirmEveryoneHolder holder) {
        // Clearing and redrawing every button keeps the confirm label in step with confirmClicks.
        holder.inventory.clear();
        holder.inventory.setItem(11, item(
                ChatColor.RED + "Confirm " + holder.confirmClicks + "/3",
                Material.RED_WOOL,
                ChatColor.GRAY + "Click this 3 times to unregister",
                ChatColor.GRAY + "and kick every online player."
        ));
        holder.inventory.setItem(13, item(
                ChatColor.YELLOW + "Danger Action",
                Material.PAPER,
                ChatColor.GRAY + "This removes passwords and sessions",
                ChatColor.GRAY + "for every online player."
        ));
        holder.inventory.setItem(15, item(
                ChatColor.GREEN + "Cancel",
                Material.LIME_WOOL,
                ChatColor.GRAY + "Close without changes."
        ));
    }

    private void saveAndReload() {
        plugin.saveConfig();
        plugin.getConfigValues().reload(plugin);
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(plugin.getMiniMessage().deserialize("<yellow>UltraLogin commands:"));
        sender.sendMessage(plugin.getMiniMessage().deserialize("<gray>/ultralogin edit"));
        sender.sendMessage(plugin.getMiniMessage().deserialize("<gray>/ultralogin changepass <player> <newPass> <confirmPass>"));
        sender.sendMessage(plugin.getMiniMessage().deserialize("<gray>/ultralogin getpass <player>"));
        sender.sendMessage(plugin.getMiniMessage().deserialize("<gray>/ultralogin unregister <player|*>"));
    }

    private List<String> onlinePlayerNames(String prefix) {
        return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), prefix);
    }

    /**
     * Returns an empty string for a missing or null value, which makes tab completion suggest
     * nothing; lists are joined as "a, b".
     */
    private String currentConfigValue(String path) {
        FileConfiguration config = plugin.getConfig();
        if (!config.contains(path)) {
            return "";
        }

        if (config.isList(path)) {
            return String.join(", ", config.getStringList(path));
        }

        Object value = config.get(path);
        return value == null ? "" : String.valueOf(value);
    }

    private List<String> filter(List<String> options, String input) {
        // The comparison is case-insensitive, and empty input matches every option.
        String lower = input.toLowerCase();
        return options.stream()
                .filter(option -> option.toLowerCase().startsWith(lower))
                .toList();
    }

    private String joinArgs(String[] args, int startIndex) {
        StringBuilder builder = new StringBuilder();
        // For example, args [set, messages.timeout, Too, slow] from index 2 give "Too slow", with
        // single spaces between words.
        for (int i = startIndex; i < args.length; i++) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(args[i]);
        }
        return builder.toString();
    }

    private List<String> splitList(String value) {
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(entry -> !entry.isEmpty())
                .toList();
    }

    /**
     * A new holder is made each time the GUI opens, so every opening starts its click count at
     * zero.
     */
    private static final class ConfirmEveryoneHolder implements InventoryHolder {
        private int confirmClicks;
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }
}
