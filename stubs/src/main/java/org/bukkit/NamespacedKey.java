// Stand-in for the Paper API: a key such as "story/mine_stone".
package org.bukkit;

public final class NamespacedKey {
    private final String key;
    public NamespacedKey(String key) { this.key = key; }
    public String getKey() { return key; }
}
