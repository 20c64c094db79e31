// Stand-in for the Bukkit server API (not Bukkit's code): the static door to the running server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	/**
	 * Each new Server replaces this; Bukkit's setServer throws once one is set.
	 */
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
}
