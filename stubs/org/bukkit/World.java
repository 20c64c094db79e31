// Stand-in for the Bukkit server API (not Bukkit's code): a world, its kind and its spawn point.
package org.bukkit;

public class World {

	public enum Environment { NORMAL, NETHER, END }

	private final String name;
	private final Environment environment;
	private final Location spawn;

	public World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
		this.spawn = new Location(this, 0, 64, 0);
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Location getSpawnLocation() {
		return spawn;
	}
}
