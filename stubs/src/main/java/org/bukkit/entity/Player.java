/* Stand-in of the Paper API (not the real thing): an online player; an adventure Audience, as in Paper. */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.persistence.PersistentDataContainer;

public interface Player extends Entity, CommandSender {
    UUID getUniqueId();

    boolean isOp();

    boolean isOnline();

    InetSocketAddress getAddress();

    GameMode getGameMode();

    PersistentDataContainer getPersistentDataContainer();

    void setGravity(boolean gravity);

    void setAllowFlight(boolean flight);

    void setFlying(boolean value);

    void kick(Component message);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
