// Stand-in of Bukkit's FileConfiguration: a configuration read from and written to a YAML file; a Location or an
// ItemStack is kept as a map marked "==".
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads its YAML file when built and writes it back on save, with Location and ItemStack values as
 * maps marked "=="; unlike Bukkit, which takes the file in load and save, one file is bound here
 * for good.
 */
public class FileConfiguration extends ConfigurationSection {
    final File file;

    @SuppressWarnings("unchecked")
    public FileConfiguration(File file) {
        super(new LinkedHashMap<>());
        this.file = file;
        try {
            if (file.exists() && fromYaml(new Yaml().load(Files.readString(file.toPath()))) instanceof Map<?, ?> m) map.putAll((Map<String, Object>) m);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try { file.getParentFile().mkdirs(); Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(map))); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static Object toYaml(Object o) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> section) section.forEach((k, v) -> m.put(String.valueOf(k), toYaml(v)));
        else if (o instanceof List<?> list) return list.stream().map(FileConfiguration::toYaml).toList();
        else if (o instanceof Location l) {
            m.put("==", "Location"); m.put("world", l.getWorld().getName());
            m.put("x", l.getX()); m.put("y", l.getY()); m.put("z", l.getZ()); m.put("yaw", (double) l.getYaw()); m.put("pitch", (double) l.getPitch());
        } else if (o instanceof ItemStack s) {
            // Only type, amount, name and lore are written, while Bukkit saves all of an item's
            // meta.
            ItemMeta meta = s.getItemMeta();
            m.put("==", "ItemStack"); m.put("type", s.getType().name()); m.put("amount", s.amount);
            if (meta.name != null) m.put("name", meta.name);
            if (meta.lore != null) m.put("lore", meta.lore);
        } else return o;
        return m;
    }

    @SuppressWarnings("unchecked")
    static Object fromYaml(Object o) {
        if (o instanceof List<?> list) return new ArrayList<>(list.stream().map(FileConfiguration::fromYaml).toList());
        if (!(o instanceof Map<?, ?>)) return o;
        Map<String, Object> m = (Map<String, Object>) o;
        if ("Location".equals(m.get("=="))) {
            return new Location(Bukkit.getWorld((String) m.get("world")), num(m, "x"), num(m, "y"), num(m, "z"), (float) num(m, "yaw"), (float) num(m, "pitch"));
        }
        if ("ItemStack".equals(m.get("=="))) {
            ItemStack s = new ItemStack(Material.valueOf((String) m.get("type")), (int) num(m, "amount"));
            ItemMeta meta = new ItemMeta();
            meta.name = (String) m.get("name"); meta.setLore((List<String>) m.get("lore"));
            if (meta.name != null || meta.lore != null) s.setItemMeta(meta);
            return s;
        }
        m.replaceAll((k, v) -> fromYaml(v));
        return m;
    }

    static double num(Map<String, Object> m, String key) { return ((Number) m.get(key)).doubleValue(); }
}
