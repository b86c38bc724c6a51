/* Stand-in of the Paper API (not the real thing): a player clicks a raw slot of the inventory view they have open. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean right;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean right, boolean shift) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.right = right;
        this.shift = shift;
    }

    public InventoryView getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Entity getWhoClicked() {
        return view.getPlayer();
    }

    /**
     * Any click not built as a right click counts as left in this stub, unlike Paper, where
     * middle, number-key and drop clicks are neither left nor right.
     */
    public boolean isLeftClick() {
        return !right;
    }

    public boolean isRightClick() {
        return right;
    }

    public boolean isShiftClick() {
        return shift;
    }

    /** The top or the bottom inventory, as the raw slot falls; null outside both. */
    public Inventory getClickedInventory() {
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= topSize + view.getBottomInventory().getSize()) {
            return null;
        }
        return rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) {
            return null;
        }
        return clicked.getItem(clicked == view.getTopInventory() ? rawSlot : rawSlot - view.getTopInventory().getSize());
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
