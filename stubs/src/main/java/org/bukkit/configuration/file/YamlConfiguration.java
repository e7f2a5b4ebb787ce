// Stand-in for the Paper API: a FileConfiguration parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        // Malformed YAML throws; Paper logs it and gives an empty config.
        if (new Yaml().load(reader) instanceof Map<?, ?> m) m.forEach((k, v) -> cfg.values.put(k.toString(), v));
        return cfg;
    }
}
