// Stand-in for the Paper API: a player has died.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDeathEvent extends PlayerEvent {
    private final String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) { super(player); this.deathMessage = deathMessage; }
    public String getDeathMessage() { return deathMessage; }
}
