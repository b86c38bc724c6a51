/* Stand-in of the Paper API (not the real thing): what a plugin asks of the server that runs it. */
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player of exactly this name, ignoring case, or null. */
    Player getPlayerExact(String name);

    /** The command of this name declared in a plugin.yml, or null. */
    PluginCommand getPluginCommand(String name);

    Logger getLogger();
}
