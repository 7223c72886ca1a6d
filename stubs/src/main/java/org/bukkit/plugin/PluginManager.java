// Stand-in of Bukkit's PluginManager: the plug-ins by name, and the event handlers of their listeners. An event
// reaches every handler whose parameter type takes it, LOWEST to MONITOR, one priority in declaration order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    record Handler(Listener listener, Method method, EventHandler mark) {}

    public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler mark = m.getAnnotation(EventHandler.class);
            if (mark != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, mark));
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) for (Handler h : handlers) {
            if (h.mark.priority() != priority || !h.method.getParameterTypes()[0].isInstance(event) || h.mark.ignoreCancelled() && event.isCancelled()) continue;
            try { h.method.invoke(h.listener, event); }
            catch (InvocationTargetException e) { throw new RuntimeException(e.getCause()); }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }
}
