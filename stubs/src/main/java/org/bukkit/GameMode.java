// Stand-in of Bukkit's GameMode: the modes the plug-in and the stand-in server use.
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
