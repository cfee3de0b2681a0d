// Stand-in (stubs/): Bukkit's item types, those that the plug-in names.
package org.bukkit;

public enum Material {
    AIR,
    MAP
}
