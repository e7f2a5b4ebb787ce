// Stand-in for the Paper API: a plug-in with a data folder, a config.yml and resources from its own jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private String name;
    private File configFile;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {}
    public void onDisable() {}

    public Logger getLogger() { return Logger.getLogger(name); }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getResource("config.yml")) { Files.copy(in, configFile.toPath()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void reloadConfig() {
        // A missing config.yml throws here, whereas Paper's reloadConfig gives an empty
        // configuration with the jar's config.yml as defaults.
        try (Reader r = Files.newBufferedReader(configFile.toPath())) { config = YamlConfiguration.loadConfiguration(r); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
