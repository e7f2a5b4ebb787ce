// Stand-in for the Paper API: how an advancement is shown.
package org.bukkit.advancement;

public class AdvancementDisplay {
    private final boolean announceToChat;
    public AdvancementDisplay(boolean announceToChat) { this.announceToChat = announceToChat; }
    public boolean doesAnnounceToChat() { return announceToChat; }
}
