// Stand-in for the Paper API: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    /**
     * This stub replaces any earlier server; Bukkit throws once a server has been set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static boolean getOnlineMode() { return server.onlineMode; }
    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    public static void broadcastMessage(String message) { server.print(message); }
}
