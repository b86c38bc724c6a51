/* Stand-in of the Paper API (not the real thing): a player goes through a portal; a teleport event too. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, Location from, Location to) {
        super(player, from, to, TeleportCause.NETHER_PORTAL);
    }
}
