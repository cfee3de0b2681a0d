// Stand-in (stubs/): Bukkit's listener mark.
package org.bukkit.event;

public interface Listener {
}
