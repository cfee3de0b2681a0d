// Stand-in (stubs/): Bukkit's boss bar styles, those that the plug-in names.
package org.bukkit.boss;

public enum BarStyle {
    SEGMENTED_12
}
