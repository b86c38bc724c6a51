/* Stand-in of the Paper API (not the real thing): a player takes a crafted item; a click on the result slot too. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view) {
        super(view, 0, false, false);
    }
}
