// Stand-in for the Paper API: top-level settings read from a file.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

public class FileConfiguration {
    /**
     * Top-level keys only; Paper also follows dotted paths.
     */
    protected final Map<String, Object> values = new HashMap<>();
    private final Options options = new Options();

    /** The stand-in keeps no defaults, so there are none to copy. */
    public static class Options {
        public Options copyDefaults(boolean value) { return this; }
    }

    public Options options() { return options; }

    public String getString(String path, String def) {
        Object v = values.get(path);
        return v != null ? v.toString() : def;
    }
    public int getInt(String path, int def) {
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }
    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean b ? b : def;
    }
}
