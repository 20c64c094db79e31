// Stand-in for a Bukkit server (not Bukkit's code): it holds the worlds, the online players and the services, loads the
// plug-in that plugin.yml names into plugins/<name>, and lets players use it from a console on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private static final String CONSOLE = "world <name> | join <player> <world> | perm <player> <node>... | move <player> <x> <y> <z>"
			+ " | money <player> [amount] | <player> /<command> [args...] | console /<command> [args...] | stop";

	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final File pluginsFolder;
	private final CommandSender console = message -> System.out.println("[console] " + message);
	private JavaPlugin plugin;

	/** A server with the three usual worlds; with vault, Vault and an economy plug-in are present. */
	public Server(File pluginsFolder, boolean vault) {
		// Each new Server replaces the static one without complaint, while Bukkit's own setServer
		// throws once a server has been set.
		Bukkit.server = this;
		this.pluginsFolder = pluginsFolder;
		addWorld("world", World.Environment.NORMAL);
		addWorld("world_nether", World.Environment.NETHER);
		addWorld("world_the_end", World.Environment.END);
		if (vault) {
			pluginManager.addPlugin("Vault", new Plugin() {
			});
			servicesManager.register(Economy.class, new Economy());
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), true);
		server.load();
		System.out.println("Console: " + CONSOLE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.run(line == null ? "stop" : line));
	}

	public Player getPlayer(String name) {
		// Only an exact name, ignoring case, is found here; Bukkit's getPlayer(String) also finds
		// an online player whose name merely starts with the given text.
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	public World getWorld(String name) {
		return worlds.get(name.toLowerCase(Locale.ROOT));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	private void addWorld(String name, World.Environment environment) {
		worlds.put(name.toLowerCase(Locale.ROOT), new World(name, environment));
	}

	/** Creates the plug-in that plugin.yml names, registers its commands, and enables it. */
	public void load() throws ReflectiveOperationException {
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		PluginDescriptionFile description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"));
		for (String name : yml.getConfigurationSection("commands").getKeys(false)) {
			commands.put(name.toLowerCase(Locale.ROOT), new Command(name, yml.getString("commands." + name + ".usage")));
		}
		plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		guard(() -> pluginManager.enablePlugin(plugin));
	}

	/** Runs one console line; false once the server stops. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "stop":
				guard(() -> pluginManager.disablePlugin(plugin));
				return false;
			case "world":
				addWorld(words[1], World.Environment.NORMAL);
				break;
			case "join":
				join(words[1], words[2]);
				break;
			case "perm":
				Arrays.stream(words, 2, words.length).forEach(online(words[1])::addPermission);
				break;
			case "move":
				Player player = online(words[1]);
				player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
						Double.parseDouble(words[4])));
				break;
			case "money":
				money(words[1], words.length > 2 ? Double.parseDouble(words[2]) : 0);
				break;
			default:
				command(words[0].equals("console") ? console : online(words[0]), words[1], Arrays.copyOfRange(words, 2, words.length));
			}
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Console: " + CONSOLE);
		}
		return true;
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online.");
		}
		return player;
	}

	private void join(String name, String worldName) {
		World world = getWorld(worldName);
		if (world == null) {
			throw new IllegalArgumentException("There is no world " + worldName + ".");
		}
		Player player = new Player(name);
		players.put(name.toLowerCase(Locale.ROOT), player);
		player.teleport(world.getSpawnLocation());
		guard(() -> pluginManager.callEvent(new PlayerJoinEvent(player)));
	}

	private void money(String name, double amount) {
		RegisteredServiceProvider<Economy> registration = servicesManager.getRegistration(Economy.class);
		if (registration == null) {
			throw new IllegalArgumentException("There is no economy: Vault is missing.");
		}
		Economy economy = registration.getProvider();
		economy.depositPlayer(name, amount);
		System.out.println(name + " has " + economy.format(economy.getBalance(name)));
	}

	private void command(CommandSender sender, String typed, String[] args) {
		String label = typed.substring(1);
		Command command = typed.startsWith("/") ? commands.get(label.toLowerCase(Locale.ROOT)) : null;
		if (command == null) {
			sender.sendMessage("Unknown command " + typed + ".");
		} else if (!pluginManager.isPluginEnabled(plugin)) {
			sender.sendMessage("Cannot run " + typed + ": " + plugin.getDescription().getName() + " is disabled.");
		} else {
			guard(() -> {
				if (!plugin.onCommand(sender, command, label, args)) {
					sender.sendMessage(command.getUsage().replace("<command>", label));
				}
			});
		}
	}

	/** Runs the plug-in's code; what it throws is printed with its trace, and the server goes on. */
	private static void guard(Runnable call) {
		try {
			call.run();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
		}
	}
}
