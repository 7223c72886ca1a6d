// Stand-in of PlaceholderAPI: the registered expansions by identifier, and the filling of %identifier_params%
// that a chat or scoreboard plug-in asks for.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    static final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
    static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    public static boolean registerExpansion(PlaceholderExpansion expansion) { expansions.put(expansion.getIdentifier().toLowerCase(), expansion); return true; }

    /** A placeholder of no expansion, or one that its expansion answers with null, stays as it is. */
    public static String setPlaceholders(Player player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion x = expansions.get(m.group(1).toLowerCase());
            String value = x == null ? null : x.onPlaceholderRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
