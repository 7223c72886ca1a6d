// Stand-in of Bukkit's Command: the command that an executor or a tab completer is handed.
package org.bukkit.command;

public abstract class Command {}
