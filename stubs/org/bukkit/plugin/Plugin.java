// Stand-in for the Bukkit server API (not Bukkit's code): a plug-in that the server enables and disables.
package org.bukkit.plugin;

public interface Plugin {

	default void onEnable() {
	}

	default void onDisable() {
	}
}
