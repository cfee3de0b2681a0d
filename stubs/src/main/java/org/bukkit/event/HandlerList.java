// Stand-in (stubs/): Bukkit's list of the listener methods registered for one kind of event.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(Plugin plugin, Listener listener, Method method) {
        method.setAccessible(true);
        handlers.add(new Registered(plugin, listener, method));
    }

    public void call(Event event) {
        // Handlers run in the order they were registered; this stub has no EventPriority ordering
        // or ignoreCancelled, unlike Bukkit, which sorts listeners by priority.
        for (Registered handler : handlers) {
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getDescription().getName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    private static final class Registered {
        private final Plugin plugin;
        private final Listener listener;
        private final Method method;

        private Registered(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }
}
