/*
 * Builds the item icons of a config-editing inventory menu and writes clicks on them back into a
 * FileConfiguration. Each create*Item method reads the current value at a path and chooses the
 * material or formats the value. It then joins the caller's lore, the ConfigComments guide for
 * that path and hints for that value type through buildLore. The handle* methods apply the edits:
 * numeric and boolean ones change the in-memory config with set, while string and list ones close
 * the menu and send a clickable chat prompt. Nothing here saves the file or redraws the menu, so
 * the caller must do both after a change.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps no fields, so one instance can serve any number of menus and players.
 */
public class ConfigEditUtils implements Listener {

    /**
     * If getItemMeta returns null, the bare item comes back without a name or lore. Otherwise the
     * name and lore go onto the meta, which must be written back with setItemMeta for the changes
     * to take effect.
     */
    private ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(name);
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    public ItemStack item(String name, Material mat, String... lore) {
        return buildItem(mat, name, List.of(lore));
    }

    /**
     * A missing path reads as false, so it shows a gray candle; a true value shows a green candle.
     */
    public ItemStack createBooleanItem(String name, FileConfiguration file, String path,  String... lore) {
        boolean value = file.getBoolean(path);
        Material mat = (value ? Material.GREEN_CANDLE : Material.GRAY_CANDLE);

        List<String> finalLore = buildLore(path, lore);
        finalLore.add(ChatColor.YELLOW + "Current value: " + value);
        finalLore.add("");
        finalLore.add(ChatColor.GREEN + "Click to toggle");

        return buildItem(mat, name, finalLore);
    }

    /**
     * Uses the same lore layout as createBooleanItem but shows wool, so this toggle looks
     * different from the candle toggles.
     */
    public ItemStack createMasterToggle(String name, FileConfiguration file, String path, String... lore) {
        boolean value = file.getBoolean(path);
        Material mat = (value ? Material.GREEN_WOOL : Material.GRAY_WOOL);

        List<String> finalLore = buildLore(path, lore);
        finalLore.add(ChatColor.YELLOW + "Current value: " + value);
        finalLore.add("");
        finalLore.add(ChatColor.GREEN + "Click to toggle");

        return buildItem(mat, name, finalLore);
    }

    /**
     * A missing path reads as 0. The click hints match the steps of 1 and 5 that handleInt applies
     * through getClickChange.
     */
    public ItemStack createIntItem(String name, Material mat, FileConfiguration file, String path, String... lore) {
        int value = file.getInt(path);

        List<String> finalLore = buildLore(path, lore,
                ChatColor.YELLOW + "Current value: " + value,
                "",
                ChatColor.YELLOW + "Left Click: +1",
                ChatColor.YELLOW + "Right Click: -1",
                ChatColor.YELLOW + "Shift+Left: +5",
                ChatColor.YELLOW + "Shift+Right: -5"
        );

        return buildItem(mat, name, finalLore);
    }

    /**
     * The hint steps of 0.1 and 0.5 match the values handleDouble passes to getClickChangeDouble.
     */
    public ItemStack createDoubleItem(String name, Material mat, FileConfiguration file, String path, String... lore) {
        double value = file.getDouble(path);

        List<String> finalLore = buildLore(path, lore,
                ChatColor.YELLOW + "Current value: " + value,
                "",
                ChatColor.GREEN + "Left Click: +0.1",
                ChatColor.GREEN + "Right Click: -0.1",
                ChatColor.GREEN + "Shift+Left: +0.5",
                ChatColor.GREEN + "Shift+Right: -0.5"
        );

        return buildItem(mat, name, finalLore);
    }

    public ItemStack createStringItem(String name, Material mat, FileConfiguration file, String path, String... lore) {
        // A missing path shows the literal text "null" instead of an empty line.
        String value = file.getString(path, "null");

        List<String> finalLore = buildLore(path, lore,
                ChatColor.YELLOW + "Current:",
                ChatColor.GRAY + value,
                "",
                ChatColor.GREEN + "Click to edit"
        );

        return buildItem(mat, name, finalLore);
    }

    public ItemStack createListItem(String name, Material mat, FileConfiguration file, String path, String... lore) {
        // Shows only the entry count; a missing path gives an empty list and so "Entries: 0".
        List<String> list = file.getStringList(path);

        List<String> finalLore = buildLore(path, lore,
                ChatColor.YELLOW + "Entries: " + list.size(),
                "",
                ChatColor.GREEN + "Click to edit list"
        );

        return buildItem(mat, name, finalLore);
    }

    /**
     * Builds the rows in a fixed order: the base lines, then the guide block if there is one, then
     * the extra lines. It returns a mutable ArrayList, which lets the two toggle builders append
     * their own lines afterwards.
     */
    private List<String> buildLore(String path, String[] base, String... extra) {
        List<String> lore = new ArrayList<>();

        for (String line : base) {
            // Splitting on "\n" lets one base string supply several lore rows; for example, "A\nB"
            // becomes two rows.
            lore.addAll(List.of(line.split("\n")));
        }

        var guide = ConfigComments.forPath(path);
        if (guide != null && !guide.isEmpty()) {
            lore.add("");
            lore.add(ChatColor.DARK_GRAY + "Guide:");
            for (String line : guide) {
                lore.add(ChatColor.GRAY + line);
            }
        }

        lore.addAll(List.of(extra));
        return lore;
    }

    public void handleInt(InventoryClickEvent e, String path, FileConfiguration config) {
        int current = config.getInt(path);
        // A click that is neither left nor right gives 0, so the same value is written back. No
        // range is applied here: a value of 3 with Shift+Right becomes -2.
        int change = getClickChange(e, 1, 5);
        int newValue = current + change;
        config.set(path, newValue);
    }

    public void handleDouble(InventoryClickEvent e, String path, FileConfiguration config) {
        double current = config.getDouble(path);
        double change = getClickChangeDouble(e, 0.1, 0.5);
        double newValue = current + change;

        // Rounding trick to avoid floating point errors
        newValue = Math.round(newValue * 100.0) / 100.0;
        config.set(path, newValue);
    }

    public void handleBoolean(String path, FileConfiguration config) {
        // A missing path reads as false, so the first click writes true.
        config.set(path, !config.getBoolean(path));
    }

    private int getClickChange(InventoryClickEvent e, int normal, int shift) {
        // Left is tested before right, and Shift picks the larger step. With normal 1 and shift 5,
        // Shift+Right gives -5.
        if (e.isLeftClick()) return e.isShiftClick() ? shift : normal;
        if (e.isRightClick()) return e.isShiftClick() ? -shift : -normal;
        return 0;
    }

    private double getClickChangeDouble(InventoryClickEvent e, double normal, double shift) {
        if (e.isLeftClick()) return e.isShiftClick() ? shift : normal;
        if (e.isRightClick()) return e.isShiftClick() ? -shift : -normal;
        return 0;
    }

    /**
     * suggestCommand puts the command text into the player's chat box when they click the message,
     * but does not send it, so the player can edit it before running it.
     */
    public void sendSuggest(Player p, String command, String message) {
        p.sendMessage(net.kyori.adventure.text.Component.text(message, net.kyori.adventure.text.format.NamedTextColor.YELLOW)
                .clickEvent(net.kyori.adventure.text.event.ClickEvent.suggestCommand(command)));
    }

    public void handleString(Player p, String cmd) {
        // The inventory closes first so the chat line with the prompt is visible.
        p.closeInventory();
        sendSuggest(p, cmd, "Click to EDIT");
    }

    public void handleList(InventoryClickEvent e, String cmd) {
        // Unlike handleString, this only acts on clicks by players in the top inventory, and it
        // cancels the click itself before closing the menu.
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!isTopInventory(e)) return; // prevents modifying player inventory

        e.setCancelled(true); // stops item being taken from GUI
        p.closeInventory();

        sendSuggest(p, cmd, "Click to Edit List");
    }

    private boolean isTopInventory(InventoryClickEvent e) {
        // getClickedInventory is null when the click lands outside the window, so the null test
        // must come before equals.
        return e.getClickedInventory() != null && e.getClickedInventory().equals(e.getView().getTopInventory());
    }
}
