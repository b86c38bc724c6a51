/*
 * Builds a chest-style config editor out of Bukkit inventories. A three-row main menu leads to
 * three six-row category menus, which show config values as items. Each menu gets a new holder
 * object that tags the inventory, so the click listener can tell which menu is open; category
 * holders also keep a slot-to-option map, filled while the items are placed. Boolean and integer
 * clicks edit the shared plugin config, save it, reload the cached values and reopen the menu.
 * String and list clicks go to inherited helpers with a command text, and the reload buttons
 * reread config.yml from disk.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * onClick only runs once an instance is registered as a Bukkit listener; the item builders and the
 * handleBoolean, handleInt, handleString and handleList editors come from the parent class.
 */
public class ConfigEditorGui extends ConfigEditUtils implements Listener {
    /**
     * Supplies the live FileConfiguration that every menu reads and every edit writes into, plus
     * the cached config values that are rebuilt after each change.
     */
    private final LoginPlugin plugin;

    public ConfigEditorGui(LoginPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Always starts at the main menu.
     */
    public void open(Player player) {
        openMain(player);
    }

    /**
     * Titles only label the window; onClick tells menus apart by holder type, not by title.
     */
    private static final String MAIN_TITLE = ChatColor.GREEN + "SimpleAuth " + ChatColor.DARK_GRAY + "\u00bb " + ChatColor.YELLOW + "Main Menu";

    public void openMain(Player player) {
        MainGuiHolder holder = new MainGuiHolder();
        // createInventory needs the holder before the inventory exists, so the holder's back
        // reference is set on the next line; 27 slots are three rows of nine.
        Inventory inv = Bukkit.createInventory(holder, 27, MAIN_TITLE);
        holder.setInventory(inv);

        // Slots 11, 13 and 15 are columns 2, 4 and 6 of the middle row; onClick maps these same
        // numbers to openGeneral, openMessages and openAdvanced, so moving a button means changing
        // both places.
        inv.setItem(11, item(ChatColor.AQUA + "General & Security", Material.SHIELD, ChatColor.GRAY + "Manage passwords, sessions,", ChatColor.GRAY + "timers, and lockouts."));
        inv.setItem(13, item(ChatColor.LIGHT_PURPLE + "Messages & Visuals", Material.WRITABLE_BOOK, ChatColor.GRAY + "Edit chat messages, titles,", ChatColor.GRAY + "actionbars, and timings."));
        inv.setItem(15, item(ChatColor.GOLD + "Advanced Settings", Material.COMMAND_BLOCK, ChatColor.GRAY + "Manage allowed commands,", ChatColor.GRAY + "channels and tab-complete."));

        // Slot 18 is the bottom-left corner and 26 the bottom-right corner of the 27-slot menu.
        inv.setItem(18, item(ChatColor.GREEN + "Reload Config", Material.LIME_DYE, ChatColor.GRAY + "Reload config.yml from disk."));
        inv.setItem(26, item(ChatColor.RED + "Close Editor", Material.BARRIER, ChatColor.GRAY + "Close this setup window."));

        // Must run after all real items are placed, because it only fills slots that are still
        // null.
        fillEmpty(inv);
        player.openInventory(inv);
    }

    private static final String GENERAL_TITLE = ChatColor.AQUA + "SimpleAuth " + ChatColor.DARK_GRAY + "\u00bb " + ChatColor.DARK_AQUA + "General";

    public void openGeneral(Player player) {
        GeneralHolder holder = new GeneralHolder();
        // 54 slots give six rows; slot = row * 9 + column, so slots 45 to 53 form the bottom row
        // that setBottomRow uses.
        Inventory inv = Bukkit.createInventory(holder, 54, GENERAL_TITLE);
        holder.setInventory(inv);
        // Values are read while the menu is built, so the items show a snapshot; an edit reopens
        // the whole menu to refresh them.
        FileConfiguration c = plugin.getConfig();

        // Row 1 - Sessions & Passwords
        addOption(inv, holder.options, 10, createBooleanItem(ChatColor.GREEN + "Sessions Enabled", c, "sessions.enabled"), "sessions.enabled", ValueType.BOOLEAN);
        // Each addOption call passes the path twice, once to show the value and once to store
        // under the slot, so both strings must match or the item would show one key and edit
        // another.
        addOption(inv, holder.options, 11, createIntItem(ChatColor.YELLOW + "Session Minutes", Material.CLOCK, c, "sessions.duration-minutes"), "sessions.duration-minutes", ValueType.INT);

        // Option slots must stay clear of 45, 49 and 53, because onClick checks those footer slots
        // first and an option placed there would never be reached.
        addOption(inv, holder.options, 13, createIntItem(ChatColor.GOLD + "Min Password Length", Material.IRON_NUGGET, c, "min-password-length"), "min-password-length", ValueType.INT);
        addOption(inv, holder.options, 14, createIntItem(ChatColor.GOLD + "Max Password Length", Material.GOLD_NUGGET, c, "max-password-length"), "max-password-length", ValueType.INT);
        addOption(inv, holder.options, 16, createBooleanItem(ChatColor.DARK_AQUA + "Confirm Password", c, "should-confirm-password"), "should-confirm-password", ValueType.BOOLEAN);

        // Row 2 - Timers & Lockouts
        addOption(inv, holder.options, 28, createIntItem(ChatColor.RED + "Login Timer", Material.COMPASS, c, "max-login-timer"), "max-login-timer", ValueType.INT);
        addOption(inv, holder.options, 29, createIntItem(ChatColor.RED + "Register Timer", Material.RECOVERY_COMPASS, c, "max-register-timer"), "max-register-timer", ValueType.INT);
        addOption(inv, holder.options, 31, createIntItem(ChatColor.RED + "Max Wrong Tries", Material.REDSTONE_TORCH, c, "max-tries"), "max-tries", ValueType.INT);
        addOption(inv, holder.options, 32, createIntItem(ChatColor.RED + "Wrong Pass Lock (s)", Material.CLOCK, c, "wrong-password-lock-seconds"), "wrong-password-lock-seconds", ValueType.INT);

        // Password changing
        addOption(inv, holder.options, 34, createBooleanItem(ChatColor.GREEN + "Allow Change Pass", c, "allow-changing-pass"), "allow-changing-pass", ValueType.BOOLEAN);
        addOption(inv, holder.options, 35, createBooleanItem(ChatColor.GREEN + "Change Pass Needs Old", c, "changing-pass-needs-oldpass"), "changing-pass-needs-oldpass", ValueType.BOOLEAN);

        // Bottom Row Footer
        setBottomRow(inv);

        fillEmpty(inv);
        player.openInventory(inv);
    }

    private static final String MESSAGES_TITLE = ChatColor.LIGHT_PURPLE + "SimpleAuth " + ChatColor.DARK_GRAY + "\u00bb " + ChatColor.DARK_PURPLE + "Messages";

    public void openMessages(Player player) {
        MessagesHolder holder = new MessagesHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, MESSAGES_TITLE);
        holder.setInventory(inv);
        FileConfiguration c = plugin.getConfig();

        // Row 1 - Chat messages
        addOption(inv, holder.options, 10, createStringItem(ChatColor.WHITE + "Login Message", Material.PAPER, c, "messages.login-msg"), "messages.login-msg", ValueType.STRING);
        addOption(inv, holder.options, 11, createStringItem(ChatColor.WHITE + "Register Message", Material.PAPER, c, "messages.register-msg"), "messages.register-msg", ValueType.STRING);
        addOption(inv, holder.options, 12, createStringItem(ChatColor.GREEN + "Success Login", Material.EMERALD, c, "messages.success-login"), "messages.success-login", ValueType.STRING);
        addOption(inv, holder.options, 13, createStringItem(ChatColor.GREEN + "Success Register", Material.EMERALD, c, "messages.success-register"), "messages.success-register", ValueType.STRING);
        addOption(inv, holder.options, 14, createStringItem(ChatColor.RED + "Timeout Message", Material.PAPER, c, "messages.timeout"), "messages.timeout", ValueType.STRING);
        addOption(inv, holder.options, 15, createStringItem(ChatColor.RED + "Blocked Command", Material.PAPER, c, "messages.blocked-command"), "messages.blocked-command", ValueType.STRING);

        // Row 2 - Action Bar & BossBar
        addOption(inv, holder.options, 19, createStringItem(ChatColor.YELLOW + "Login Actionbar", Material.OAK_SIGN, c, "messages.actionbar-login"), "messages.actionbar-login", ValueType.STRING);
        addOption(inv, holder.options, 20, createStringItem(ChatColor.YELLOW + "Register Actionbar", Material.OAK_SIGN, c, "messages.actionbar-register"), "messages.actionbar-register", ValueType.STRING);
        addOption(inv, holder.options, 24, createStringItem(ChatColor.LIGHT_PURPLE + "Login Bossbar", Material.ENDER_EYE, c, "messages.bossbar-login"), "messages.bossbar-login", ValueType.STRING);
        addOption(inv, holder.options, 25, createStringItem(ChatColor.LIGHT_PURPLE + "Register Bossbar", Material.ENDER_EYE, c, "messages.bossbar-register"), "messages.bossbar-register", ValueType.STRING);

        // Row 3 - Titles & Timing Settings
        addOption(inv, holder.options, 28, createStringItem(ChatColor.GOLD + "Login Title", Material.NAME_TAG, c, "titles.login.title"), "titles.login.title", ValueType.STRING);
        addOption(inv, holder.options, 29, createStringItem(ChatColor.GOLD + "Login Subtitle", Material.NAME_TAG, c, "titles.login.subtitle"), "titles.login.subtitle", ValueType.STRING);
        addOption(inv, holder.options, 30, createStringItem(ChatColor.GOLD + "Register Title", Material.NAME_TAG, c, "titles.register.title"), "titles.register.title", ValueType.STRING);

        // These timings are INT options whose paths lack "password", so after a click clampInt
        // keeps them at 0 or more.
        addOption(inv, holder.options, 37, createIntItem(ChatColor.YELLOW + "Login Fade In", Material.SUNFLOWER, c, "titles.login.fade-in"), "titles.login.fade-in", ValueType.INT);
        addOption(inv, holder.options, 38, createIntItem(ChatColor.YELLOW + "Login Stay", Material.SUNFLOWER, c, "titles.login.stay"), "titles.login.stay", ValueType.INT);
        addOption(inv, holder.options, 39, createIntItem(ChatColor.YELLOW + "Login Fade Out", Material.SUNFLOWER, c, "titles.login.fade-out"), "titles.login.fade-out", ValueType.INT);

        addOption(inv, holder.options, 40, createIntItem(ChatColor.YELLOW + "Reg Fade In", Material.SUNFLOWER, c, "titles.register.fade-in"), "titles.register.fade-in", ValueType.INT);
        addOption(inv, holder.options, 41, createIntItem(ChatColor.YELLOW + "Reg Stay", Material.SUNFLOWER, c, "titles.register.stay"), "titles.register.stay", ValueType.INT);
        addOption(inv, holder.options, 42, createIntItem(ChatColor.YELLOW + "Reg Fade Out", Material.SUNFLOWER, c, "titles.register.fade-out"), "titles.register.fade-out", ValueType.INT);

        setBottomRow(inv);

        fillEmpty(inv);
        player.openInventory(inv);
    }

    private static final String ADVANCED_TITLE = ChatColor.GOLD + "SimpleAuth " + ChatColor.DARK_GRAY + "\u00bb " + ChatColor.YELLOW + "Advanced";

    public void openAdvanced(Player player) {
        AdvancedHolder holder = new AdvancedHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, ADVANCED_TITLE);
        holder.setInventory(inv);
        FileConfiguration c = plugin.getConfig();

        // Info card at center top
        inv.setItem(4, item(ChatColor.YELLOW + "Info", Material.WRITTEN_BOOK,
                ChatColor.GRAY + "Manage core system behaviours," , ChatColor.GRAY + "command filtering and channels."));

        // Center options in row 2
        addOption(inv, holder.options, 21, createListItem(ChatColor.AQUA + "Allowed Commands", Material.CHEST, c, "allowed-commands"), "allowed-commands", ValueType.LIST);
        addOption(inv, holder.options, 22, createBooleanItem(ChatColor.DARK_RED + "Disable Tab Completor", c, "disable-tabcompletor"), "disable-tabcompletor", ValueType.BOOLEAN);
        addOption(inv, holder.options, 23, createListItem(ChatColor.AQUA + "Message Channels", Material.ENDER_CHEST, c, "send-messages-in"), "send-messages-in", ValueType.LIST);

        setBottomRow(inv);

        fillEmpty(inv);
        player.openInventory(inv);
    }

    /**
     * Keeps the item and the slot map in step: the item is what the player sees, and the map entry
     * tells onClick which path and value type that slot edits. A second call with the same slot
     * replaces both.
     */
    private void addOption(Inventory inv, Map<Integer, ConfigOption> options, int slot, ItemStack stack, String path, ValueType type) {
        inv.setItem(slot, stack);
        options.put(slot, new ConfigOption(path, type));
    }

    /**
     * Shared by the three category menus; onClick handles slots 45, 49 and 53 for all of them
     * before it looks up options.
     */
    private void setBottomRow(Inventory inv) {
        inv.setItem(45, item(ChatColor.GREEN + "Reload Config", Material.LIME_DYE, ChatColor.GRAY + "Reload config.yml from disk."));
        inv.setItem(49, item(ChatColor.GRAY + "\u00ab Back to Main Menu", Material.ARROW, ChatColor.GRAY + "Return to main categories."));
        inv.setItem(53, item(ChatColor.RED + "Close Editor", Material.BARRIER, ChatColor.GRAY + "Close this setup window."));
    }

    private void fillEmpty(Inventory inv) {
        // One filler stack goes into every empty slot; onClick ignores clicks on any black stained
        // glass pane, so real option items must not use that material.
        ItemStack filler = item(" ", Material.BLACK_STAINED_GLASS_PANE, "");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }
    }

    /**
     * Saving first makes config.yml hold the edited in-memory values; the cached values are then
     * rebuilt from the plugin.
     */
    private void saveAndReload() {
        plugin.saveConfig();
        plugin.getConfigValues().reload(plugin);
    }

    /**
     * Sets only a floor, with no upper bound. Paths containing "password" get 1 and all others 0,
     * so min-password-length set to 0 becomes 1 and max-tries set to -3 becomes 0. The substring
     * test also matches wrong-password-lock-seconds, giving it a floor of 1.
     */
    private void clampInt(String path, FileConfiguration c) {
        int min = path.contains("password") ? 1 : 0;
        if (c.getInt(path) < min) {
            c.set(path, min);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The top inventory is the menu, and its holder says which of the four menus it is.
        Inventory topInv = event.getView().getTopInventory();
        InventoryHolder holder = topInv.getHolder();
        if (!(holder instanceof MainGuiHolder) && !(holder instanceof GeneralHolder) && !(holder instanceof MessagesHolder) && !(holder instanceof AdvancedHolder)) {
            return;
        }

        // Raw slots at or above the top inventory's size belong to the player's own inventory
        // below, so those clicks return before being cancelled.
        if (event.getRawSlot() >= topInv.getSize()) {
            return;
        }

        // Cancelling stops the display items from being taken or moved; it comes before the player
        // check, so clicks by other entities are blocked as well.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        // Empty slots and filler panes do nothing.
        if (clicked == null || clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) {
            return;
        }

        int slot = event.getRawSlot();

        // Main Menu interactions
        if (holder instanceof MainGuiHolder) {
            // Handled before the footer checks because the main menu uses 18 and 26 for reload and
            // close, not 45 and 53; the return keeps main-menu clicks away from the option lookup.
            if (slot == 11) {
                openGeneral(player);
            } else if (slot == 13) {
                openMessages(player);
            } else if (slot == 15) {
                openAdvanced(player);
            } else if (slot == 18) {
                // reloadConfig rereads config.yml from disk first, and only then are the cached
                // values rebuilt; in the other order they would be built from the old config.
                plugin.reloadConfig();
                plugin.getConfigValues().reload(plugin);
                player.sendMessage(ChatColor.GREEN + "Config successfully reloaded!");
                openMain(player);
            } else if (slot == 26) {
                player.closeInventory();
            }
            return;
        }

        // Bottom Row keys for subsections
        if (slot == 45) {
            // Same reload as in the main menu, then the current category is reopened so its items
            // show the values just read from disk.
            plugin.reloadConfig();
            plugin.getConfigValues().reload(plugin);
            player.sendMessage(ChatColor.GREEN + "Config successfully reloaded!");
            if (holder instanceof GeneralHolder) {
                openGeneral(player);
            } else if (holder instanceof MessagesHolder) {
                openMessages(player);
            } else if (holder instanceof AdvancedHolder) {
                openAdvanced(player);
            }
            return;
        }

        // Goes back by building a fresh main menu.
        if (slot == 49) {
            openMain(player);
            return;
        }

        if (slot == 53) {
            player.closeInventory();
            return;
        }

        // Map Holder options
        Map<Integer, ConfigOption> optionsMap = null;
        // Each category holder keeps its own map, and a new holder is made on every open, so the
        // map covers only the menu now shown.
        if (holder instanceof GeneralHolder) {
            optionsMap = ((GeneralHolder) holder).options;
        } else if (holder instanceof MessagesHolder) {
            optionsMap = ((MessagesHolder) holder).options;
        } else if (holder instanceof AdvancedHolder) {
            optionsMap = ((AdvancedHolder) holder).options;
        }

        // Slots with no entry, such as the info card, fall through with no effect.
        if (optionsMap != null && optionsMap.containsKey(slot)) {
            ConfigOption option = optionsMap.get(slot);
            FileConfiguration c = plugin.getConfig();

            if (option.type == ValueType.BOOLEAN) {
                // handleBoolean changes the in-memory config; the save, reload and reopen that
                // follow write the change to disk and redraw the item.
                handleBoolean(option.path, c);
                saveAndReload();
                if (holder instanceof GeneralHolder) {
                    openGeneral(player);
                } else if (holder instanceof MessagesHolder) {
                    openMessages(player);
                } else if (holder instanceof AdvancedHolder) {
                    openAdvanced(player);
                }
            } else if (option.type == ValueType.INT) {
                // The click event is passed on to handleInt, and its result is raised to the
                // clampInt floor before saving.
                handleInt(event, option.path, c);
                clampInt(option.path, c);
                saveAndReload();
                if (holder instanceof GeneralHolder) {
                    openGeneral(player);
                } else if (holder instanceof MessagesHolder) {
                    openMessages(player);
                } else if (holder instanceof AdvancedHolder) {
                    openAdvanced(player);
                }
            } else if (option.type == ValueType.STRING) {
                // A missing value is read as an empty string. The path and current text go into a
                // command line, and unlike the boolean and int cases nothing is saved or reopened
                // here.
                String current = c.getString(option.path, "");
                handleString(player, "/ultralogin set " + option.path + " " + current);
            } else if (option.type == ValueType.LIST) {
                // For a list of login and register under allowed-commands, the text becomes
                // "/ultralogin list allowed-commands login, register".
                String current = String.join(", ", c.getStringList(option.path));
                handleList(event, "/ultralogin list " + option.path + " " + current);
            }
        }
    }

    /**
     * Marks the main menu; it has no option map because main-menu slots are fixed in onClick.
     */
    private static final class MainGuiHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            // Returns null until setInventory is called right after createInventory.
            return inventory;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * Holds the slot-to-option map for the general menu; onClick recognises this menu by the class
     * alone.
     */
    private static final class GeneralHolder implements InventoryHolder {
        private final Map<Integer, ConfigOption> options = new HashMap<>();
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * Same shape as GeneralHolder, kept as a separate class so onClick can reopen the messages
     * menu after an edit.
     */
    private static final class MessagesHolder implements InventoryHolder {
        private final Map<Integer, ConfigOption> options = new HashMap<>();
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * Separate class for the advanced menu, which onClick uses to pick this map and reopen this
     * menu.
     */
    private static final class AdvancedHolder implements InventoryHolder {
        private final Map<Integer, ConfigOption> options = new HashMap<>();
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * Decides how onClick edits a slot: BOOLEAN and INT are changed and saved in place, while
     * STRING and LIST are handed to the inherited handlers.
     */
    private enum ValueType {
        BOOLEAN, INT, STRING, LIST
    }

    /**
     * Pairs a config path with its value type; one is stored per option slot and never changed
     * after creation.
     */
    private static final class ConfigOption {
        private final String path;
        private final ValueType type;

        private ConfigOption(String path, ValueType type) {
            this.path = path;
            this.type = type;
        }
    }
}
