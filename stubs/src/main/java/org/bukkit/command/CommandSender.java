/* Stand-in of the Paper API (not the real thing): who runs a command; an adventure Audience, as in Paper. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    /** Sends legacy text, with section-sign colour codes. */
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
