// Stand-in for the Bukkit server API (not Bukkit's code): a section of a configuration, read by its keys.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

	/** The keys of this section; with deep, those of the sections below too, as paths. */
	Set<String> getKeys(boolean deep);
}
