// Stand-in for the Paper API: an online player; messages to it are printed on the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;

public class Player {
    private final String name;
    private final UUID id;

    public Player(String name) {
        this.name = name;
        // Offline UUID even in online mode.
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public void sendMessage(String message) { Bukkit.getServer().print("(to " + name + ") " + message); }
}
