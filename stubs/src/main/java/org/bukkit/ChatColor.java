/* Stand-in of the Paper API (not the real thing): legacy colour codes, written as a section sign and a code. */
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'),
    GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** The text without its colour codes. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
