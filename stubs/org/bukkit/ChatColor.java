// Stand-in for the Bukkit server API (not Bukkit's code): the chat colours, each printing as its colour code.
package org.bukkit;

public enum ChatColor {

	AQUA('b'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
