// Stand-in (stubs/): Bukkit's boss bar flags; the plug-in passes none.
package org.bukkit.boss;

public enum BarFlag {
}
