/*
 * Stand-in of the Paper server (not the real thing): an online player. What the player is sent, and
 * the inventories they open, are printed on the console with their name, as plain text.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.title.Title;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * An online player whose output is printed: a player who is not an operator holds no permission at
 * all here, and the game mode is always survival, whereas in Paper permissions that default to
 * true are granted to every player and the player's real game mode is returned.
 */
final class StandInPlayer implements Player, BossBar.Listener {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final PersistentDataContainer data;
    private final Inventory own = new Inventory(null, 36, "Inventory");
    private InventoryView openView;
    boolean online = true;
    Location location = new Location(0, 64, 0);

    StandInPlayer(StandInServer server, String name, UUID uniqueId, InetSocketAddress address, PersistentDataContainer data) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.data = data;
    }

    private void show(String text) {
        server.print("[" + name + "] " + text);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return server.isOperator(uniqueId);
    }

    /** Operators have every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return isOp();
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** The stand-in's flat world has no physics, so gravity and flight change nothing. */
    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setAllowFlight(boolean flight) {
    }

    @Override
    public void setFlying(boolean value) {
    }

    @Override
    public void sendMessage(String message) {
        show(ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        ClickEvent click = message.clickEvent();
        boolean suggests = click != null && click.action() == ClickEvent.Action.SUGGEST_COMMAND;
        show(StandInServer.plain(message) + (suggests ? " [click suggests: " + click.value() + "]" : ""));
    }

    @Override
    public void sendActionBar(Component message) {
        show("action bar: " + StandInServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        show("title: " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bar.addListener(this);
        show("boss bar shown: " + StandInServer.plain(bar.name()));
    }

    @Override
    public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) {
        show("boss bar: " + StandInServer.plain(newName));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bar.removeListener(this);
        show("boss bar hidden");
    }

    @Override
    public void kick(Component message) {
        // Goes straight to the quit without a PlayerKickEvent, which Paper fires before a kicked
        // player leaves.
        if (online) {
            show("kicked: " + StandInServer.plain(message));
            server.quit(this);
        }
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, and closing fires no InventoryCloseEvent, while
        // Paper fires both.
        openView = new InventoryView(inventory, own, this);
        show("opened \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        describe(inventory).forEach(this::show);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            openView = null;
            show("closed the inventory");
        }
    }

    /** The open view, or null when only the player's own inventory is open. */
    InventoryView openView() {
        return openView;
    }

    /** The open view, or the player's own inventory under a 2x2 crafting grid. */
    InventoryView view() {
        return openView != null ? openView : new InventoryView(new Inventory(null, 5, "Crafting"), own, this);
    }

    /** One line for each item with a name: its slot, name and lore. */
    static List<String> describe(Inventory inventory) {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String itemName = item == null ? null : item.getItemMeta().getDisplayName();
            if (itemName != null && !ChatColor.stripColor(itemName).isBlank()) {
                StringBuilder line = new StringBuilder("  slot " + slot + ": " + ChatColor.stripColor(itemName));
                for (String lore : item.getItemMeta().getLore()) {
                    if (!lore.isEmpty()) {
                        line.append(" | ").append(ChatColor.stripColor(lore));
                    }
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }
}
