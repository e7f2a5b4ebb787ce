// Stand-in for the Paper API: the chat colours MCxDiscord uses, as "§" + code.
package org.bukkit;

public enum ChatColor {
    RED('c'), BLUE('9'), RESET('r');

    private final char code;
    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "§" + code; }

    public static String stripColor(String s) {
        return s == null ? null : s.replaceAll("(?i)§[0-9a-fk-or]", "");
    }
}
