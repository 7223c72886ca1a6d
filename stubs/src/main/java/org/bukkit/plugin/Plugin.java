// Stand-in of Bukkit's Plugin: a plug-in, as the plug-in manager and the scheduler take it.
package org.bukkit.plugin;

public interface Plugin {}
