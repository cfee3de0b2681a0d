// Stand-in (stubs/): Bukkit's event; each kind of event holds its listeners in a HandlerList.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
