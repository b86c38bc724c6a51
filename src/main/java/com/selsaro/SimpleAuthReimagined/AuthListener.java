/*
 * Keeps players who have not logged in frozen and unable to act, using AuthManager as the single
 * source of who is logged in. Join and quit events are passed to AuthManager to start and end each
 * player's auth process. Pre-login is refused while a wrong-password lock is still running. While
 * a player is blocked, almost every other handler cancels the event through cancelIfBlocked, and a
 * few handlers narrow this to certain actions, causes or movement axes. Commands pass only when
 * their first word is in the configured allowed list.
 */
package com.selsaro.SimpleAuthReimagined;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;

public class AuthListener implements Listener {
    private final LoginPlugin plugin;
    private final AuthManager authManager;

    public AuthListener(LoginPlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Runs on an async login thread before a Player object exists, so only the UUID is used.
        // The lookup returns 0 when there is no lock or the lock has expired.
        long remainingMillis = authManager.getLoginLockRemainingMillis(event.getUniqueId());
        if (remainingMillis <= 0) {
            return;
        }

        // Rounds up so a partial second is never shown as zero. For example, 1500 ms left gives
        // ceil(1.5) = 2 seconds, and any positive remainder gives at least 1.
        long remainingSeconds = (long) Math.ceil(remainingMillis / 1000.0);
        event.disallow(
            AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
            "Too many incorrect passwords. Try again in " + remainingSeconds + " seconds."
        );
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Only horizontal change is undone, so turning the head and vertical change still pass.
        // setTo(from) snaps the player back to where this move started.
        if(blocked(player) && (event.getFrom().getX() != event.getTo().getX() || event.getFrom().getZ() != event.getTo().getZ()))
            event.setTo(event.getFrom());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if(!blocked(player))
            return;
        // Drops the leading slash and keeps the first word in lower case, so "/Login abc" becomes
        // "login". contains is an exact match, so entries in the allowed list must be lower case
        // to ever match.
        String cmd = event.getMessage().substring(1).split(" ")[0].toLowerCase();
        List<String> allowed = plugin.getConfigValues().getAllowedCommands();
        if (allowed.contains(cmd))
            return;
        event.setCancelled(true);
        player.sendMessage(plugin.getMiniMessage().deserialize(plugin.getConfigValues().getBlockedCommand()));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if(!blocked(event.getPlayer()))
            return;
        Action action = event.getAction();
        // Air clicks (LEFT_CLICK_AIR, RIGHT_CLICK_AIR) are not cancelled here. Pearl and
        // chorus-fruit teleports are stopped in onTeleport, and eating is stopped in onConsume.
        if (action == Action.PHYSICAL || action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        if(!blocked(event.getPlayer()))
            return;
        // Only these three player-caused teleport causes are cancelled. Any other cause, such as a
        // command or plugin teleport, still moves a blocked player.
        switch (event.getCause()) {
            case ENDER_PEARL, CHORUS_FRUIT, SPECTATE -> event.setCancelled(true);
        }
    }

    /**
     * HIGHEST priority makes this run after lower-priority join handlers. startAuthProcess either
     * restores a saved session or starts the frozen, timed prompt.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        authManager.startAuthProcess(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // handleLogout clears the logged-in flag and stops the timer and boss bar, so the next
        // join starts over. The saved session is left in place so it can be restored on rejoin.
        authManager.handleLogout(event.getPlayer());
    }

    // --- Event Suppression Methods ---

    @EventHandler
    public void onChat(AsyncChatEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onBreak(BlockBreakEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    /**
     * Cancelling this keeps a blocked player from switching the selected hotbar slot.
     */
    @EventHandler
    public void onHeld(PlayerItemHeldEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onBucketEmpty(PlayerBucketEmptyEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onPortal(PlayerPortalEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    @EventHandler
    public void onSign(SignChangeEvent event) { cancelIfBlocked(event.getPlayer(), event); }

    /**
     * getWhoClicked is a HumanEntity, so the pattern match limits the check to players.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        if (event.getWhoClicked() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player) cancelIfBlocked(player, event);
    }

    /**
     * A blocked player takes no damage while waiting. onDamageEntity below covers the opposite
     * case, where the blocked player is the attacker.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onDamageEntity(EntityDamageByEntityEvent event) {
        // Only a player who is the direct damager is checked. When a projectile does the damage,
        // the projectile is the damager and this check does not match.
        if (event.getDamager() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onFood(FoodLevelChangeEvent event) {
        // Keeps a blocked player's hunger from changing during the prompt.
        if (event.getEntity() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onVehicle(VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player player) cancelIfBlocked(player, event);
    }

    @EventHandler
    public void onGlide(EntityToggleGlideEvent event) {
        // Cancelling the toggle stops a blocked player from starting or stopping an elytra glide.
        if (event.getEntity() instanceof Player player) cancelIfBlocked(player, event);
    }

    // --- Helper Methods ---

    private boolean blocked(Player player) {
        // Being logged in is the only gate. A player stays blocked until AuthManager adds their
        // UUID, either through a restored session or through successAuth.
        return !authManager.isAuthenticated(player);
    }

    /**
     * Taking Cancellable lets one helper serve every event type above.
     */
    private void cancelIfBlocked(Player player, Cancellable event) {
        if (blocked(player)) event.setCancelled(true);
    }
}
