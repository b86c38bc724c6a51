/* Stand-in of the Paper API (not the real thing): the owner of an inventory, which plugins use to tell screens apart. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
