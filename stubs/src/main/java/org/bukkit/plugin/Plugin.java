/* Stand-in of the Paper API (not the real thing): a loaded plugin. */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    Logger getLogger();
}
