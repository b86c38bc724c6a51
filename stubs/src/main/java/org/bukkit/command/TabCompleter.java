/* Stand-in of the Paper API (not the real thing): offers completions of a command's last argument. */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** The completions, or null for the server's own: the names of online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
