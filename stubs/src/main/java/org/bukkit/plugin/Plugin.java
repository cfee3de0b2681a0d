// Stand-in (stubs/): Bukkit's plug-in; JavaPlugin implements it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
