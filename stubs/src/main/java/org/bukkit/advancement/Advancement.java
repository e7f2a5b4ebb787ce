// Stand-in for the Paper API: an advancement; its display is null for hidden ones such as recipes.
package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

public class Advancement {
    private final NamespacedKey key;
    private final AdvancementDisplay display;

    public Advancement(NamespacedKey key, AdvancementDisplay display) { this.key = key; this.display = display; }
    public NamespacedKey getKey() { return key; }
    public AdvancementDisplay getDisplay() { return display; }
}
