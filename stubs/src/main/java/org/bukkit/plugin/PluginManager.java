// Stand-in for the Paper API: registers listeners, hands events to them, enables and disables plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) {}
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1)
                handlers.add(new Handler(plugin, listener, m));
    }

    public void callEvent(Object event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try { h.method.invoke(h.listener, event); }
            catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), cause);
            }
        }
    }

    /**
     * An exception from onEnable reaches the caller here; Paper catches and logs it.
     */
    public void enablePlugin(JavaPlugin plugin) { plugin.onEnable(); }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        handlers.removeIf(h -> h.plugin == plugin);
    }
}
