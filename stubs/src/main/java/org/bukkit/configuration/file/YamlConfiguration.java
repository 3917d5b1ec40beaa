package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: settings read from a YAML file. */
public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				// A top level that is not a map throws here; Bukkit instead logs it and returns an
				// empty configuration.
				Map<String, Object> map = new Yaml().load(reader);
				if (map != null) {
					config.values.putAll(map);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
