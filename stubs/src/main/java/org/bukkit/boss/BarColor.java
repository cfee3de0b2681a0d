// Stand-in (stubs/): Bukkit's boss bar colours, those that the plug-in names.
package org.bukkit.boss;

public enum BarColor {
    RED
}
