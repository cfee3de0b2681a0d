// Stand-in (stubs/): Bukkit's world; the stand-in server has one, and a map is made in it.
package org.bukkit;

public interface World {
}
