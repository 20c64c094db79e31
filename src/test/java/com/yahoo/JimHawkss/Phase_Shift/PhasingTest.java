/*
 * Drives the plug-in end to end through the stub server: each test builds a Server over a fresh
 * temporary plugins folder, feeds it console lines through run, and checks what reached
 * System.out, where players stand and what locations.yml holds on disk. Settings reach config.yml
 * either before load, through start, or later through configure, which the tests follow with a
 * /phaseReload line before relying on the new values. Standard output is swapped for the out
 * buffer around every test, and type clears that buffer before each batch so a check sees only
 * that batch's text.
 */
package com.yahoo.JimHawkss.Phase_Shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each command of PhaseShift as the stand-in server runs it: console lines typed, then what the players were told and what was kept. */
class PhasingTest {

	/**
	 * A fresh folder for each test serves as the server's plugins folder, so config.yml and
	 * locations.yml start absent unless configure writes one.
	 */
	@TempDir
	File plugins;

	/**
	 * Collects everything the server and its players print; type resets it, but text printed by
	 * load stays in it until the first type call.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when the test instance is built, before captureConsole swaps System.out, so
	 * releaseConsole can put the real stream back.
	 */
	private final PrintStream console = System.out;
	private Server server;

	@BeforeEach
	void captureConsole() {
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void releaseConsole() {
		System.setOut(console);
	}

	/** Writes config.yml into the data folder: the shipped one, with pairs of a phasingconfig path and its value set. */
	private void configure(Object... settings) throws Exception {
		// Starts from the shipped config.yml on the test classpath, so every key the test does not
		// set keeps its shipped value; earlier configure calls are not kept.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(getClass().getResourceAsStream("/config.yml"));
		// Settings alternate path and value: configure("useEconomy", true, "saName", "Bank") sets
		// phasingconfig.useEconomy to true and phasingconfig.saName to Bank; an odd count overruns
		// the array at settings[i + 1].
		for (int i = 0; i < settings.length; i += 2) {
			config.set("phasingconfig." + settings[i], settings[i + 1]);
		}
		// The folder must exist before save; its name matches the plugins/<name> folder the stub
		// server gives the plug-in named in plugin.yml.
		new File(plugins, "PhaseShift").mkdirs();
		config.save(new File(plugins, "PhaseShift/config.yml"));
	}

	private void start(boolean vault, Object... settings) throws Exception {
		// With no settings nothing is written, so the first test can see load itself create both
		// files.
		if (settings.length > 0) {
			configure(settings);
		}
		// A second start in one test builds a new server over the same folder without stopping the
		// first one.
		server = new Server(plugins, vault);
		server.load();
	}

	/** Runs console lines and returns what they printed. */
	private String type(String... lines) {
		// Drops earlier output, including what load printed, so the result holds only these lines'
		// text.
		out.reset();
		for (String line : lines) {
			// The result of run is ignored, so lines after a stop would still be run against the
			// disabled plug-in.
			server.run(line);
		}
		return out.toString();
	}

	private YamlConfiguration locations() {
		// Read from disk on each call, so it shows what the plug-in last saved; a missing path
		// reads as 0, which the assertions of 0 rely on.
		return YamlConfiguration.loadConfiguration(new File(plugins, "PhaseShift/locations.yml"));
	}

	private String where(String player) {
		// The stub Location prints as "<world> at x, y, z", the form the position assertions
		// compare against, such as "world at 10.0, 70.0, -5.0".
		return server.getPlayer(player).getLocation().toString();
	}

	private static void assertTold(String printed, String... lines) {
		for (String line : lines) {
			// A substring match, so a line such as "[Alice] Crystal C has been added" matches the
			// longer message; the failure text is built only when the check fails.
			assertTrue(printed.contains(line), () -> "expected " + line + " in:\n" + printed);
		}
	}

	@Test
	void loadCopiesBothFilesReadsTheSettingsFindsTheEconomyAndUnloadSavesThem() throws Exception {
		start(true);
		File config = new File(plugins, "PhaseShift/config.yml");
		File locations = new File(plugins, "PhaseShift/locations.yml");
		assertTrue(config.exists() && locations.exists());
		// No type call has reset the buffer yet, so the line logged during load is still there; 3
		// is the shipped crystals value.
		assertTold(out.toString(), "[PhaseShift] Crystal Count set to:  3");
		// Same object, not just equal: the plug-in's static econ is the very Economy the stub
		// registered.
		assertSame(server.getServicesManager().getRegistration(Economy.class).getProvider(), Phasing.econ);
		// Deleting both files means that after stop, any file present was written by the unload.
		assertTrue(config.delete() && locations.delete());
		type("stop");
		assertEquals(3, YamlConfiguration.loadConfiguration(config).getInt("phasingconfig.crystals"));
		assertTrue(locations.exists());
	}

	@Test
	void joiningRecordsAttunePointAndLastLocationOnceAndNotInNetherOrEnd() throws Exception {
		start(true);
		// The second join puts Alice back at spawn 0, 64, 0, so attune.x still reading 5 shows
		// that rejoining did not overwrite the attune point.
		type("join Alice world", "perm Alice PhaseShift.SetHome", "move Alice 5 64 5", "Alice /phaseattune", "join Alice world",
				"join Bob world_nether", "join Carol world_the_end");
		assertEquals(5.0, locations().getDouble("world.playerlocations.Alice.attune.x"));
		assertEquals(64.0, locations().getDouble("world.playerlocations.Alice.lastloc.y"));
		assertNull(locations().getConfigurationSection("world_nether"));
		assertNull(locations().getConfigurationSection("world_the_end"));
	}

	@Test
	void helpListsTheCommandsThePlayerMayUse() throws Exception {
		start(true);
		// Only these two nodes are granted, so a command outside them must not be listed.
		String told = type("join Alice world", "perm Alice PhaseShift.SetHome PhaseShift.List", "Alice /phase");
		assertTold(told, "/phaseattune", "/phaselist");
		assertFalse(told.contains("/phaseback"));
	}

	@Test
	void attuneKeepsTheHomePoint() throws Exception {
		start(true);
		assertTold(type("join Alice world", "perm Alice PhaseShift.SetHome", "move Alice 10 70 -5", "Alice /phaseattune"),
				"[Alice] Your soul is now attuned to this location.");
		assertEquals(-5.0, locations().getDouble("world.playerlocations.Alice.attune.z"));
	}

	@Test
	void returnTakesThePlayerHome() throws Exception {
		start(true);
		// Attuned at 10, 70, -5, then moved to 1, 64, 1; /phaseback must bring Alice back to the
		// attuned point.
		type("join Alice world", "perm Alice PhaseShift.SetHome PhaseShift.GoHome", "move Alice 10 70 -5", "Alice /phaseattune",
				"move Alice 1 64 1", "Alice /phaseback");
		assertEquals("world at 10.0, 70.0, -5.0", where("Alice"));
	}

	@Test
	void phaseToAPlayer() throws Exception {
		start(true);
		type("join Alice world", "join Bob world", "perm Alice PhaseShift.ToPlay", "move Bob 5 64 5", "Alice /phaseToP Bob");
		assertEquals("world at 5.0, 64.0, 5.0", where("Alice"));
	}

	@Test
	void bringAPlayer() throws Exception {
		start(true);
		type("join Alice world", "join Bob world", "perm Alice PhaseShift.Bring", "move Alice 7 64 7", "Alice /phasebring Bob");
		assertEquals("world at 7.0, 64.0, 7.0", where("Bob"));
	}

	@Test
	void sendAnotherToAWorldsSpawnThenBackToItsLastLocation() throws Exception {
		start(true);
		// A world added by the console is NORMAL, with its spawn at 0, 64, 0 as in every stub
		// world.
		type("world home", "join Carol home", "join Alice world", "join Bob world", "perm Alice PhaseShift.Other", "move Bob 5 64 5");
		assertTold(type("Alice /phaseother Bob home"), "[Bob] You feel an odd sensation as your soul manifests within home.");
		assertEquals("home at 0.0, 64.0, 0.0", where("Bob"));
		type("Alice /phaseother Bob world");
		// Sent back to world, Bob lands on his last spot 5, 64, 5 rather than on world's spawn.
		assertEquals("world at 5.0, 64.0, 5.0", where("Bob"));
	}

	@Test
	void changeRealmAndComeBackWhereYouLeftButNotWithinTheCooldown() throws Exception {
		start(true);
		type("world home", "join Carol home", "join Alice world", "perm Alice PhaseShift.Self", "move Alice 3 64 3",
				"Alice /phaseself home");
		assertEquals("home at 0.0, 64.0, 0.0", where("Alice"));
		type("Alice /phaseself world");
		assertEquals("world at 3.0, 64.0, 3.0", where("Alice"));
		// The new cooldown is only on disk until the /phaseReload on the next line.
		configure("coolDownValues.Self", 100);
		assertTold(type("perm Alice PhaseShift.Reload", "Alice /phaseReload", "Alice /phaseself home", "Alice /phaseself world"),
				"[Alice] You can not use that ability for");
		// The second /phaseself falls within the cooldown, so Alice stays in home.
		assertEquals("home at 0.0, 64.0, 0.0", where("Alice"));
	}

	@Test
	void formACrystalButNotOverAnother() throws Exception {
		start(true);
		assertTold(type("join Alice world", "perm Alice PhaseShift.MakeCrys", "move Alice 4 64 4", "Alice /phaseCrystal camp"),
				"[Alice] Crystal CAMP has been added to your list of crystals.");
		assertEquals("Alice", locations().getString("world.crystallocations.CAMP.owner"));
		assertEquals(4.0, locations().getDouble("world.crystallocations.CAMP.location.x"));
		assertEquals(1, locations().getInt("world.playerlocations.Alice.numberofcrystals"));
		assertTold(type("join Bob world", "perm Bob PhaseShift.MakeCrys", "Bob /phaseCrystal camp"), "[Bob] Crystal CAMP already exists in this realm.");
		assertEquals("Alice", locations().getString("world.crystallocations.CAMP.owner"));
		assertEquals(0, locations().getInt("world.playerlocations.Bob.numberofcrystals"));
	}

	@Test
	void formAServerCrystalButNotOverAnother() throws Exception {
		start(true);
		type("join Alice world", "perm Alice PhaseShift.MakeServ PhaseShift.MakeCrys", "Alice /phaseServCrys hub", "Alice /phaseCrystal camp",
				"Alice /phaseServCrys camp");
		assertEquals("SERVER", locations().getString("world.crystallocations.HUB.owner"));
		assertEquals("Alice", locations().getString("world.crystallocations.CAMP.owner"));
	}

	@Test
	void phaseToACrystal() throws Exception {
		start(true);
		type("join Alice world", "join Bob world", "perm Bob PhaseShift.MakeCrys", "perm Alice PhaseShift.ToCrys", "move Bob 9 64 9",
				"Bob /phaseCrystal well", "Alice /phaseToC well");
		assertEquals("world at 9.0, 64.0, 9.0", where("Alice"));
	}

	@Test
	void removeACrystal() throws Exception {
		start(true);
		type("join Alice world", "perm Alice PhaseShift.MakeCrys PhaseShift.DelCrys", "Alice /phaseCrystal camp", "Alice /phaseRemCrys camp");
		assertNull(locations().getConfigurationSection("world.crystallocations.CAMP"));
		assertEquals(0, locations().getInt("world.playerlocations.Alice.numberofcrystals"));
	}

	@Test
	void removeAServerCrystal() throws Exception {
		start(true);
		type("join Alice world", "perm Alice PhaseShift.MakeServ PhaseShift.DelServ", "Alice /phaseServCrys hub", "Alice /phaseRemServ hub");
		assertNull(locations().getConfigurationSection("world.crystallocations.HUB"));
	}

	@Test
	void listShowsServerCrystalsOnlyWithServListAndNothingWhereNoneWasFormed() throws Exception {
		start(true);
		type("join Alice world", "perm Alice PhaseShift.List PhaseShift.MakeCrys PhaseShift.MakeServ", "Alice /phaseCrystal camp",
				"Alice /phaseServCrys hub");
		String told = type("Alice /phaselist");
		// Without PhaseShift.ServList the list omits the server crystal HUB.
		assertTold(told, "[Alice] CAMP");
		assertFalse(told.contains("HUB"));
		assertTold(type("perm Alice PhaseShift.ServList", "Alice /phaselist"), "[Alice] CAMP", "[Alice] HUB");
		type("world home", "join Bob home", "perm Bob PhaseShift.List");
		// In home no crystal was formed, and the list prints nothing at all there, not even a
		// heading.
		assertEquals("", type("Bob /phaselist"));
	}

	@Test
	void reloadRereadsTheSettings() throws Exception {
		start(true);
		// Written after load, so only the reload below applies it; unlike the joins in the test
		// above, Bob's join then leaves no player section.
		configure("autoBranch", false);
		assertTold(type("join Alice world", "perm Alice PhaseShift.Reload", "Alice /phaseReload", "join Bob world"),
				"[Alice] Configuration files have been reloaded.");
		assertNull(locations().getConfigurationSection("world.playerlocations.Bob"));
	}

	@Test
	void aCommandThePlayerCannotPayForIsRefusedAndCostsNothing() throws Exception {
		start(true, "useEconomy", true);
		// The stub's money line deposits the amount and prints the balance; without an amount it
		// deposits 0 and only reports.
		type("join Alice world", "money Alice 2", "perm Alice PhaseShift.SetHome", "move Alice 10 70 -5");
		// Still 2.00 afterwards, so the refused attunement took nothing.
		assertTold(type("Alice /phaseattune", "money Alice"), "You do not have the funds required to attune yourself.", "Alice has 2.00");
		assertEquals(0.0, locations().getDouble("world.playerlocations.Alice.attune.x"));
	}

	@Test
	void aPaidCommandThatFailsIsPaidBack() throws Exception {
		start(true, "useEconomy", true);
		type("join Alice world", "money Alice 20", "perm Alice PhaseShift.ToCrys");
		// The balance is unchanged at 20.00 after phasing to a crystal that does not exist.
		assertTold(type("Alice /phaseToC nowhere", "money Alice"), "[Alice] nowhere does not exist in this realm.", "Alice has 20.00");
	}

	@Test
	void theServerAccountIsPaidWhenPayServerIsSet() throws Exception {
		start(true, "useEconomy", true, "payServer", true, "saName", "Bank");
		// Alice pays 5 for attuning: 20 - 5 = 15 left, and Bank receives the 5.
		assertTold(type("join Alice world", "money Alice 20", "perm Alice PhaseShift.SetHome", "Alice /phaseattune", "money Alice",
				"money Bank"), "Attunement has cost you 5.00.", "Alice has 15.00", "Bank has 5.00");
	}

	@Test
	void aCrystalsOwnerIsPaidOnPhaseToCAndSharesWithTheServerWhenBothArePaid() throws Exception {
		// MakeCrys costs 0 here, so Bob starts at 0 and ends with exactly what Alice's /phaseToC
		// pays him.
		start(true, "useEconomy", true, "payPlayer", true, "economyValues.MakeCrys", 0);
		type("join Alice world", "join Bob world", "perm Bob PhaseShift.MakeCrys", "perm Alice PhaseShift.ToCrys PhaseShift.Reload",
				"Bob /phaseCrystal well", "money Alice 20");
		// Alice pays 10 (20 - 10 = 10) and Bob, the crystal's owner, receives all 10.
		assertTold(type("Alice /phaseToC well", "money Alice", "money Bob"), "Alice has 10.00", "Bob has 10.00");
		// configure starts again from the shipped file, so useEconomy and payPlayer must be set
		// again along with the new values.
		configure("useEconomy", true, "payPlayer", true, "payServer", true, "saName", "Bank", "economyValues.ToCrys", 5);
		// The 5 paid for ToCrys is split: Bob goes from 10 to 12.50 and Bank gets 2.50.
		assertTold(type("Alice /phaseReload", "Alice /phaseToC well", "money Bob", "money Bank"), "Bob has 12.50", "Bank has 2.50");
	}

	@Test
	void removingAnOwnCrystalPaysBackAPositiveCost() throws Exception {
		start(true, "useEconomy", true, "economyValues.MakeCrys", 0);
		// Alice holds nothing and forms camp at a cost of 0; removing it pays her 10.00, leaving a
		// balance of 10.00.
		assertTold(type("join Alice world", "perm Alice PhaseShift.MakeCrys PhaseShift.DelCrys", "Alice /phaseCrystal camp",
				"Alice /phaseRemCrys camp", "money Alice"), "[Alice] You have been reimbersed 10.00.", "Alice has 10.00");
	}

	@Test
	void aCooldownHoldsAPlayerBackUnlessItMayIgnoreTime() throws Exception {
		start(true, "coolDownValues.Universal", 100);
		// The node is spelled IgnorTime, as the plug-in checks it; the permission stub lowercases
		// every node.
		type("join Alice world", "join Bob world", "perm Alice PhaseShift.SetHome", "perm Bob PhaseShift.SetHome PhaseShift.IgnorTime");
		assertTold(type("Alice /phaseattune", "Alice /phaseattune"), "[Alice] You can not use that ability for");
		assertFalse(type("Bob /phaseattune", "Bob /phaseattune").contains("can not use"));
	}

	@Test
	void aPlayerFormsNoMoreCrystalsInAWorldThanTheLimit() throws Exception {
		start(true);
		// The shipped crystals value is 3, so a, b and c are formed and d is refused.
		assertTold(type("join Alice world", "perm Alice PhaseShift.MakeCrys", "Alice /phaseCrystal a", "Alice /phaseCrystal b",
				"Alice /phaseCrystal c", "Alice /phaseCrystal d"), "[Alice] Crystal C has been added",
				"[Alice] You can not form another crystals in this world.");
		assertNull(locations().getConfigurationSection("world.crystallocations.D"));
	}

	@Test
	void onlyItsOwnerRemovesACrystalAndOnlyAServerCrystalIsRemovedAsOne() throws Exception {
		start(true);
		// Bob holds both removal nodes but does not own camp, and camp is not a server crystal;
		// each refused command makes the server print its plugin.yml usage.
		assertTold(type("join Alice world", "join Bob world", "perm Alice PhaseShift.MakeCrys", "perm Bob PhaseShift.DelCrys PhaseShift.DelServ",
				"Alice /phaseCrystal camp", "Bob /phaseRemCrys camp", "Bob /phaseRemServ camp"),
				"[Bob] /phaseRemCrys <crystal>", "[Bob] /phaseRemServ <crystal>");
		assertEquals("Alice", locations().getString("world.crystallocations.CAMP.owner"));
	}

	@Test
	void withVaultMissingTheCommandsAreFreeWhetherUseEconomyIsSetOrSetLater() throws Exception {
		// Without Vault no Economy is registered, so useEconomy is set but nothing is charged.
		start(false, "useEconomy", true);
		String told = type("join Alice world", "perm Alice PhaseShift.SetHome", "Alice /phaseattune");
		assertTold(told, "[Alice] Your soul is now attuned to this location.");
		assertFalse(told.contains("cost"));
		// A second server over the same folder, with config.yml rewritten so useEconomy starts
		// false and is switched on only by the reload below.
		start(false, "useEconomy", false);
		configure("useEconomy", true);
		told = type("join Alice world", "perm Alice PhaseShift.SetHome PhaseShift.Reload", "Alice /phaseReload", "Alice /phaseattune");
		assertTold(told, "[Alice] Your soul is now attuned to this location.");
		assertFalse(told.contains("funds"));
	}

	@Test
	void aRefusedCommandShowsItsUsageAndTheConsoleIsToldOnlyPlayersPhase() throws Exception {
		start(true);
		// Alice first lacks PhaseShift.SetHome, then names a player who is not online, then gives
		// no crystal; each time the command's usage is printed.
		assertTold(type("join Alice world", "Alice /phaseattune", "perm Alice PhaseShift.ToPlay PhaseShift.ToCrys", "Alice /phaseToP Nobody",
				"Alice /phaseToC"), "[Alice] /phaseattune", "[Alice] /phaseToP <player>", "[Alice] /phaseToC <crystal>");
		// An exact match: the console sender prefixes "[console] " and prints nothing else for
		// this command.
		assertEquals("[console] Only a player can phase.\n", type("console /phaselist"));
	}
}
