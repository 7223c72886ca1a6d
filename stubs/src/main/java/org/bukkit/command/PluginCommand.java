// Stand-in of Bukkit's PluginCommand: a command of plugin.yml, run by its executor and completed by its tab completer.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class PluginCommand extends Command {
    CommandExecutor executor; TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public boolean execute(CommandSender sender, String label, String[] args) { return executor != null && executor.onCommand(sender, this, label, args); }
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, alias, args); }
}
