// Stand-in of Bukkit's Entity: anything that can deal or take damage.
package org.bukkit.entity;

public interface Entity {}
