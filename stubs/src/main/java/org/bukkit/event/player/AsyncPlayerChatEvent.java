// Stand-in for the Paper API: a chat message, fired off the main thread; a cancelled one is not shown.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) { super(player); this.message = message; }
    public String getMessage() { return message; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
