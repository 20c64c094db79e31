// Stand-in for the Bukkit server API (not Bukkit's code): settings kept as nested maps, read and written by '.'-separated paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration {

	public class Options {

		private boolean copyDefaults;

		/** With true, save writes the defaults that this configuration lacks. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}

		/**
		 * Always '.', with no setter, whereas Bukkit lets the separator be changed; parts splits
		 * on '.' regardless.
		 */
		public char pathSeparator() {
			return '.';
		}
	}

	protected final Map<String, Object> root = new LinkedHashMap<>();
	private final Options options = new Options();
	private FileConfiguration defaults;

	public Options options() {
		return options;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	private static List<String> parts(String path) {
		List<String> parts = new ArrayList<>(Arrays.asList(path.split("\\.")));
		parts.removeIf(String::isEmpty);
		return parts;
	}

	private Object get(String path) {
		Object value = root;
		for (String part : parts(path)) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	private Number getNumber(String path) {
		Object value = get(path);
		return value instanceof Number ? (Number) value : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		return getNumber(path).intValue();
	}

	public long getLong(String path) {
		return getNumber(path).longValue();
	}

	public double getDouble(String path) {
		return getNumber(path).doubleValue();
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : value.toString();
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		if (!(value instanceof Map)) {
			return null;
		}
		Map<?, ?> section = (Map<?, ?>) value;
		// Lists keys of the file's own map only, while Bukkit also adds the keys of the defaults
		// when copyDefaults is on.
		return deep -> keys(section, "", deep, new LinkedHashSet<>());
	}

	private Set<String> keys(Map<?, ?> section, String prefix, boolean deep, Set<String> into) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			into.add(prefix + entry.getKey());
			if (deep && entry.getValue() instanceof Map) {
				keys((Map<?, ?>) entry.getValue(), prefix + entry.getKey() + ".", true, into);
			}
		}
		return into;
	}

	/** Sets the value at path, making the sections on the way; null removes the path. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		List<String> parts = parts(path);
		Map<String, Object> section = root;
		for (String part : parts.subList(0, parts.size() - 1)) {
			Object child = section.get(part);
			if (!(child instanceof Map)) {
				if (value == null) {
					return;
				}
				child = new LinkedHashMap<String, Object>();
				section.put(part, child);
			}
			section = (Map<String, Object>) child;
		}
		String key = parts.get(parts.size() - 1);
		if (value == null) {
			section.remove(key);
		} else {
			section.put(key, value);
		}
	}

	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object value = into.get(entry.getKey());
			if (!(entry.getValue() instanceof Map)) {
				into.putIfAbsent(entry.getKey(), entry.getValue());
			} else if (value == null || value instanceof Map) {
				Map<String, Object> section = value == null ? new LinkedHashMap<>() : (Map<String, Object>) value;
				into.put(entry.getKey(), section);
				copyMissing((Map<String, Object>) entry.getValue(), section);
			}
		}
	}

	protected abstract String saveToString();

	public void save(File file) throws IOException {
		if (options.copyDefaults && defaults != null) {
			copyMissing(defaults.root, root);
		}
		Files.writeString(file.toPath(), saveToString());
	}
}
