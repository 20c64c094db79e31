/*
 * A Bukkit plugin that teleports players between worlds, to a saved home point, to other players
 * and to named waypoints called crystals, and can charge for each move through a Vault economy.
 * onEnable registers the class as its own join listener, writes the default config.yml and
 * locations.yml, loads locConf, reads settings into the fields and then hooks the economy.
 * onCommand picks a branch by argument count and command name. A paid branch withdraws the price,
 * runs a helper that checks the cooldown and acts, then refunds on failure or forwards the money.
 * All persistent data, including positions, crystals and cooldown timestamps, lives in the single
 * locConf tree, keyed by world, player and crystal names.
 */
package com.yahoo.JimHawkss.Phase_Shift;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class; it serves as the command handler through the onCommand override and, once
 * onEnable registers it, as its own event listener.
 */
public final class Phasing extends JavaPlugin implements Listener {


	/**
	 * Handle to locations.yml in the data folder, created lazily by saveDefaultConfigs or
	 * loadConfigs; saveConfigs silently does nothing while it is still null.
	 */
	private File locations=null;
	private File dir;

	/**
	 * In-memory YAML tree for every stored position, crystal and cooldown timestamp; changes reach
	 * disk only when saveConfigs runs, so values set without a save survive until the next save or
	 * are lost on a reload.
	 */
	private FileConfiguration locConf=null;

	/**
	 * Read from phasingconfig.numOverrides in getValues and echoed to the console when overrides
	 * are enabled.
	 */
	private int numOver;
	
	/**
	 * Per-player, per-world crystal limit enforced by saveCrystal with a >= test, so a value of 0
	 * blocks every player crystal while server crystals stay unaffected.
	 */
	private int crysCount = 0;
	/**
	 * Cooldowns in milliseconds, indexed as assigned in getValues; slot 0 is universal and every
	 * helper checks it first, falling back to its own slot only when the universal value is zero.
	 */
	private long[] Cooldown;
	/**
	 * Prices indexed like the cooldowns for slots 0 to 9; slot 0 is the universal price and wins
	 * whenever it is at least 0.01, and all slots but 6 are stored as absolute values.
	 */
	private double[] Costs;

	private boolean makeBranches;
	private boolean pServ;
	private boolean pPlay;
	/**
	 * Only takes effect together with hasEco; onCommand charges money only when both are true.
	 */
	private boolean useEco;
	private boolean useOver;
	/**
	 * Starts true and is cleared by setupEconomy when Vault or an economy provider cannot be
	 * found, which turns every command into its free variant.
	 */
	private boolean hasEco = true;

	private static final Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Account that receives server payments; a null value or the literal placeholder "SERVERNAME"
	 * means no server deposit is made.
	 */
	private String serverAccount = null;
	
	/**
	 * Set once by setupEconomy; it is dereferenced only on paths guarded by hasEco && useEco.
	 */
	public static Economy econ = null;
	public static Permission perms = null;
	public static Chat chat = null;

	
	/**
	 * When autoBranch is on, seeds the joining player's attune and lastloc points in their current
	 * world from their join position, so phaseback and phaseself have a target before the player
	 * ever sets one.
	 */
	@EventHandler
	@SuppressWarnings("unused")
	public void onPlayerJoin(PlayerJoinEvent evt) {

		if (makeBranches){
		Player entity = evt.getPlayer();
		Location loc = entity.getLocation();

		String ply = entity.getName();
		String wld = entity.getWorld().getName();

// The environment enum's name is compared against the two names below; a match leaves the join
// unrecorded.
String worldTN = entity.getWorld().getEnvironment().toString();

if ((worldTN.equalsIgnoreCase("NETHER")) || (worldTN.equalsIgnoreCase("END"))) {
	
}else{
		// pathExists needs a section that holds at least one key, so if the world, its
		// playerlocations section or the player entry is missing, the branches below fall through
		// to writing both points from scratch.
		if (pathExists(wld)){
			
			if (pathExists(wld + ".playerlocations.")){
				
				if (pathExists(wld + ".playerlocations." + ply)){
					
					boolean madeChange = false;
					
					// Only the missing half is filled in, so a home set earlier with /phaseattune
					// survives later joins instead of being reset to the join position.
					if (!(pathExists(wld + ".playerlocations." + ply + ".attune"))){
						
						locConf.set(wld + ".playerlocations." + ply + ".attune.x", loc.getX());
						locConf.set(wld + ".playerlocations." + ply + ".attune.y", loc.getY());
						locConf.set(wld + ".playerlocations." + ply + ".attune.z", loc.getZ());

						madeChange = true;
					}
					
					if (!(pathExists(wld + ".playerlocations." + ply + ".lastloc"))){
						
						locConf.set(wld + ".playerlocations." + ply + ".lastloc.x", loc.getX());
						locConf.set(wld + ".playerlocations." + ply + ".lastloc.y", loc.getY());
						locConf.set(wld + ".playerlocations." + ply + ".lastloc.z", loc.getZ());

						madeChange = true;
					}
					
					// The file is written only when something was added, which avoids rewriting
					// locations.yml on every join of a known player.
					if (madeChange) {saveConfigs();}
					
				} else { 
					
					locConf.set(wld + ".playerlocations." + ply + ".attune.x", loc.getX());
					locConf.set(wld + ".playerlocations." + ply + ".attune.y", loc.getY());
					locConf.set(wld + ".playerlocations." + ply + ".attune.z", loc.getZ());
					locConf.set(wld + ".playerlocations." + ply + ".lastloc.x", loc.getX());
					locConf.set(wld + ".playerlocations." + ply + ".lastloc.y", loc.getY());
					locConf.set(wld + ".playerlocations." + ply + ".lastloc.z", loc.getZ());

					saveConfigs();
					
				}
				
			} else {
				
				locConf.set(wld + ".playerlocations." + ply + ".attune.x", loc.getX());
				locConf.set(wld + ".playerlocations." + ply + ".attune.y", loc.getY());
				locConf.set(wld + ".playerlocations." + ply + ".attune.z", loc.getZ());
				locConf.set(wld + ".playerlocations." + ply + ".lastloc.x", loc.getX());
				locConf.set(wld + ".playerlocations." + ply + ".lastloc.y", loc.getY());
				locConf.set(wld + ".playerlocations." + ply + ".lastloc.z", loc.getZ());

				saveConfigs();
				
			}
			
		} else {
			
			locConf.set(wld + ".playerlocations." + ply + ".attune.x", loc.getX());
			locConf.set(wld + ".playerlocations." + ply + ".attune.y", loc.getY());
			locConf.set(wld + ".playerlocations." + ply + ".attune.z", loc.getZ());
			locConf.set(wld + ".playerlocations." + ply + ".lastloc.x", loc.getX());
			locConf.set(wld + ".playerlocations." + ply + ".lastloc.y", loc.getY());
			locConf.set(wld + ".playerlocations." + ply + ".lastloc.z", loc.getZ());

			saveConfigs();
			
		}
		
		}
	}
	
	}

	/**
	 * Order matters: the data folder must exist before the resource copies, and getValues must run
	 * before setupEconomy because setupEconomy reads useEco to decide whether a missing provider
	 * disables the plugin.
	 */
	public void onEnable(){
		
		Bukkit.getPluginManager().registerEvents(this, this);

		dir = getDataFolder();
		if (!dir.exists()) {
			dir.mkdir();
		}

		// Makes keys from the bundled config.yml appear in getConfig wherever the user's file
		// lacks them, and lets saveConfig on disable write those keys back.
		getConfig().options().copyDefaults(true);

		saveDefaultConfig();

		// saveResource runs only when no locations.yml exists, so existing player data is never
		// replaced by the bundled copy.
		saveDefaultConfigs();

		// locConf is still null here, so this call loads the file from disk and applies the
		// bundled defaults.
		locConf = getCustomConfig();

		getValues();

		if (setupEconomy()){
			log.severe(String.format("PhaseShift - Has Identifyed " + econ + " as your economy plugin."));
		}

	}

	/**
	 * Flushes locConf, which also persists cooldown timestamps that the teleport helpers set
	 * without saving, and writes config.yml back.
	 */
	public void onDisable(){

		log.info(String.format("[%s] Disabled Version %s", getDescription().getName(), getDescription().getVersion()));

		saveConfigs();
		saveConfig();

	}

	/**
	 * Dispatch runs on argument count first: two arguments always end inside the phase-other
	 * block, one argument reaches the per-target commands, and any other count reaches the
	 * argument-free commands; returning false makes Bukkit show the command's usage text.
	 */
	public boolean onCommand(CommandSender snd, Command cmd,String lbl, String[] args){

		// Console and command blocks are rejected with true, so no usage text follows the message.
		if (!(snd instanceof Player)){snd.sendMessage("Only a player can phase."); return true;}

		Player entity = (Player) snd;
		EconomyResponse ERP = null;
		// Cuni starts at the universal price, and each branch swaps in its own price only when
		// that is below 0.01; with a universal price of 5, every paid command costs 5 whatever its
		// own setting.
		double Cuni = Costs[0];

		// Every command called with exactly two arguments, a player name then a world name, takes
		// the move-another-player path below.
		if (args.length == 2){

			if (cmd.getName().equalsIgnoreCase("phaseother")){


			}

			if (hasEco&&useEco){

				// The target is looked up before any money is taken, so an offline or unknown name
				// costs nothing and shows the usage text.
				Player target = Bukkit.getServer().getPlayer(args[0]);
						
				if (target==null)
				{
				return false;
				}
						
				// Slot 7 is the price configured under economyValues.Other.
				if (Cuni < 0.01){Cuni = Costs[7];}

				// Paid pattern used by every branch: withdraw first, run the helper, then on
				// success report the charged amount and forward it, or on failure deposit the same
				// amount back to the sender.
				ERP = econ.withdrawPlayer(entity.getName(), Cuni);

				if (ERP.transactionSuccess()){

					if (phaseOtherToRealm(entity, args)) {

						entity.sendMessage(String.format("Transporting " + args[0] + " has cost you %s.", econ.format(ERP.amount)));

						// The fee goes to the server only when payServer is set and a real account
						// name is configured; otherwise it simply leaves the sender's balance.
						if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}
return true;
					} else {

						// The helper returned false after its own checks, such as a cooldown, a
						// missing permission or a bad target, so the withdrawn amount is returned.
						ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
					}

				} else {

					entity.sendMessage("You do not have the funds required to do that at this time.");

return true;
				}

			} else {

// Without an economy the helper's result becomes the command result, so a refusal also prints the
// usage text.
return phaseOtherToRealm(entity, args);
			}
		}

		if (args.length == 1)
		{

			if (cmd.getName().equalsIgnoreCase("phaseself")){

				if (entity.hasPermission("PhaseShift.Self")){

					if (hasEco&&useEco){

						// Slot 9 is the price configured under economyValues.Self.
						if (Cuni < 0.01){Cuni = Costs[9];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess()){

							if (changeRealm(entity, args)){

								entity.sendMessage(String.format("It cost you %s to change worlds.", econ.format(ERP.amount)));

								if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}

return true;
							} else {

								ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
							}

						} else {

							entity.sendMessage("You lack the funds to switch between worlds.");

return true;
						}

					} else {

// Free path; changeRealm performs its own cooldown check and teleport.
return changeRealm(entity, args);
					}

				} else {

return false;
				}

			}

			if (cmd.getName().equalsIgnoreCase("phasetop")) {

				if (entity.hasPermission("PhaseShift.ToPlay")){
					
					// An unknown player name is rejected before charging.
					Player target = Bukkit.getServer().getPlayer(args[0]);
					
					if (target==null)
					{
						return false;
					}

					if (hasEco&&useEco){

						// Slot 3 is the price configured under economyValues.ToPlay.
						if (Cuni < 0.01){Cuni = Costs[3];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess()){

							if (phaseToPlayer(entity, args)){

								entity.sendMessage(String.format("It cost you %s to teleport to " + args[0] + ".", econ.format(ERP.amount)));

								if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}

return true;
							} else {

								ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
							}

						} else {

							entity.sendMessage("You lack the funds to teleport to " + args[0] + "'s location.");

return true;
						}

					} else {

return phaseToPlayer(entity, args);
					}

				} else {

return false;
				}

			}

			if (cmd.getName().equalsIgnoreCase("phaseToC")) {

				String wld = entity.getWorld().getName();
				// The owner is read from the sender's current world before teleporting, so the fee
				// can go to the crystal's creator; it holds "SERVER" for server crystals.
				String payout = locConf.getString( wld + ".crystallocations." + args[0].toUpperCase() + ".owner");

				if (entity.hasPermission("PhaseShift.ToCrys")){

					if (hasEco&&useEco){

						// Slot 4 is the price configured under economyValues.ToCrys.
						if (Cuni < 0.01){Cuni = Costs[4];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess()){

							if (pltocrys(entity, args)){

								entity.sendMessage(String.format("It cost you %s to teleport to " + args[0] + ".", econ.format(ERP.amount)));

								// Fee split: payServer and payPlayer together give half to the
								// owner and half to the server account, payServer alone gives it
								// all to the server, payPlayer alone gives it all to the owner,
								// and neither keeps it with no one.
								if (pServ) {

									if (pPlay) {

										// Prices come from getInt, so Cuni is whole; a price of 7
										// gives 7 * 50 = 350, and 350 / 100.0 = 3.5 goes to each
										// side.
										int TPA = (int) (Cuni * 50);

										ERP = econ.depositPlayer(payout, TPA/100.0);
										if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {ERP = econ.depositPlayer(serverAccount, TPA/100.0); }

								} else {

if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {ERP = econ.depositPlayer(serverAccount, Cuni); }
									
								}

								} else {

if (pPlay) {ERP = econ.depositPlayer(payout, Cuni); }
									
								}

return true;
							} else {

								ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
							}

						} else {

							entity.sendMessage("You lack the funds to teleport to " + args[0] + "'s location.");

return true;
						}

					} else {

// Free path; pltocrys runs the cooldown check and the teleport.
return pltocrys(entity, args);
					}

				} else {

return false;
				}

			}

			if (cmd.getName().equalsIgnoreCase("phasebring")) {

				if (hasEco&&useEco){

					// Slot 8 is the price configured under economyValues.Bring; this branch checks
					// no permission itself, because bringPlayer does.
					if (Cuni < 0.01){Cuni = Costs[8];}

					ERP = econ.withdrawPlayer(entity.getName(), Cuni);

					if (ERP.transactionSuccess()) {

						if (bringPlayer(entity, args)){

							entity.sendMessage(String.format("It cost you %s to bring " + args[0] + " to your location.", econ.format(ERP.amount)));

							if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}

return true;
						} else {

							ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
						}

					} else {

						entity.sendMessage("You lack the funds to bring " + args[0] + " to your location.");

return true;
					}

				} else {

return bringPlayer(entity, args);
				}

			}

			if (cmd.getName().equalsIgnoreCase("phasecrystal")) {

				if (entity.hasPermission("PhaseShift.MakeCrys")){

					if (hasEco&&useEco){

						// Slot 5 is the price configured under economyValues.MakeCrys.
						if (Cuni < 0.01){Cuni = Costs[5];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess()){
							if (saveCrystal(entity, args)){

								entity.sendMessage(String.format("It cost you %s to create " + args[0] + ".", econ.format(ERP.amount)));

								if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}

return true;
							} else {

								ERP = econ.depositPlayer(entity.getName(), Cuni);

return true;
							}

						} else {

							entity.sendMessage("You lack the funds to create a new crystal.");

return true;
						}

					} else {

return saveCrystal(entity, args);
					}

				} else {

return false;
				}

			}

			if (cmd.getName().equalsIgnoreCase("phaseServCrys")) {

				// Server crystals are free and skip the economy entirely; only the permission and
				// serverCrystal's own checks apply.
				if (entity.hasPermission("PhaseShift.MakeServ")) {

return serverCrystal(entity, args);

				} else {

return false;
				}

			}



			if (cmd.getName().equalsIgnoreCase("phaseRemCrys")) {

				if (entity.hasPermission("PhaseShift.DelCrys")){

					if (hasEco&&useEco) {

						// Slot 6 keeps its sign; with a universal price of 0, a DelCrys of -3
						// charges 3 before removal, a DelCrys of 4 pays 4 after removal, and 0
						// takes the charge branch with a zero withdrawal.
						if (Cuni < 0.01){Cuni = Costs[6];}

						// a non-positive cost is charged, a positive one is paid back
						if (Cuni <= 0) {

							ERP = econ.withdrawPlayer(entity.getName(), Math.abs(Cuni));

							if (ERP.transactionSuccess()){

								if (removeCrystal(entity, args)){

									entity.sendMessage(String.format("It cost you %s to destroy " + args[0] + ".", econ.format(ERP.amount)));

									if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Math.abs(Cuni)); }}

return true;
								} else {

									ERP = econ.depositPlayer(entity.getName(), Math.abs(Cuni));

return true;
								}

							} else {

								entity.sendMessage("You lack the funds to remove that crystal.");

return true;
							}

						} else {

							// Nothing is paid unless the removal succeeds; a failed removal, like
							// a missing DelCrys permission, falls out of these blocks to the final
							// return false.
							if (removeCrystal(entity, args)) {

								ERP = econ.depositPlayer(entity.getName(), Cuni);

								if (ERP.transactionSuccess()){

									entity.sendMessage(String.format("You have been reimbersed %s.", econ.format(ERP.amount)));

return true;
								} else {

									entity.sendMessage("OMFG YOU BROKE IT!!!!");

return true;
								}

							}

						}

					} else {

return removeCrystal(entity, args);
					}

				}
			} else if (cmd.getName().equalsIgnoreCase("phaseRemServ")) {

				if (entity.hasPermission("PhaseShift.DelServ")) {

return removeServerCrystal(entity, args);

				} else {

return false;
				}

			}

		}


		// Reached only with zero or three or more arguments, because every two-argument path has
		// already returned.
		if (args.length != 1)
		{

			if (cmd.getName().equalsIgnoreCase("phaselist")){

				if (entity.hasPermission("PhaseShift.List")){

					String wld = entity.getWorld().getName();
					// A world with no crystals answers with no output but still returns true, so
					// no usage text is shown.
					if (!pathExists(wld + ".crystallocations")) {return true;}
					// getKeys(false) returns only the top-level names under crystallocations, that
					// is, the crystal names without their location and owner children.
					Set<String> Crystals = locConf.getConfigurationSection(wld + ".crystallocations").getKeys(false);

					// ServList holders see every crystal; everyone else sees only crystals whose
					// owner is not "SERVER".
					if (entity.hasPermission("PhaseShift.ServList")){

						for(String c : Crystals){

							entity.sendMessage(c);

						}

return true;
					} else {

						for(String c : Crystals){

							// The owner field is written by saveCrystal as the creator's name or
							// by serverCrystal as "SERVER".
							final String chkOwn = locConf.getString(wld + ".crystallocations." + c + ".owner");

							if (!(chkOwn.equals("SERVER"))){

								entity.sendMessage(c);

							}

						}

return true;
					}

				} else {

return false;

				}

			}

			// The help lists only the commands the sender has permission for, and always returns
			// true.
			if (cmd.getName().equalsIgnoreCase("phase")){

				if (entity.hasPermission("PhaseShift.SetHome")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseattune" + ChatColor.WHITE + "  Set a home point.");
				}

				if (entity.hasPermission("PhaseShift.GoHome")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseback" + ChatColor.WHITE + "  Return to your home point.");
				}

				if (entity.hasPermission("PhaseShift.ToPlay")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseToP" + ChatColor.AQUA + " (Name)" + ChatColor.WHITE + "  Teleport to another person.");
				}

				if (entity.hasPermission("PhaseShift.ToCrys")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseToC" + ChatColor.RED + " (Crystal)" + ChatColor.WHITE + "  Teleport to a meeting place.");
				}

				if (entity.hasPermission("PhaseShift.MakeCrys")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseCrystal" + ChatColor.RED + " (Crystal)" + ChatColor.WHITE + "  Create a meeting point.");
				}

				if (entity.hasPermission("PhaseShift.DelCrys")) {
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseRemCrys" + ChatColor.RED + " (Crystal)" + ChatColor.WHITE + "  Remove a meeting point.");
				}

				if (entity.hasPermission("PhaseShift.Other")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseother" + ChatColor.AQUA + " (Name)" + ChatColor.GREEN + " (World)" + ChatColor.WHITE + "  Teleport player to other realm.");
				}

				if (entity.hasPermission("PhaseShift.Bring")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phasebring" + ChatColor.AQUA + " (Name)" + ChatColor.WHITE + "  Teleport player to you.");
				}

				if (entity.hasPermission("PhaseShift.MakeServ")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseServCrys" + ChatColor.RED + " (Crystal)" + ChatColor.WHITE + "  Create meeting point: Server.");
				}

				if (entity.hasPermission("PhaseShift.DelServ")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseRemServ" + ChatColor.RED + " (Crystal)" + ChatColor.WHITE + "  Remove a Server Crystal.");
				}
				
				if (entity.hasPermission("PhaseShift.Self")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaseself" + ChatColor.GREEN + " (World)" + ChatColor.WHITE + "  Traverse to alternate realities!");
				}
				
				if (entity.hasPermission("PhaseShift.List")){
					entity.sendMessage(ChatColor.LIGHT_PURPLE + "/phaselist" + ChatColor.WHITE + "  Show a list of available Crystals.");
				}
					
return true;
			}

			
			if (cmd.getName().equalsIgnoreCase("phaseattune"))
			{

				if (entity.hasPermission("PhaseShift.SetHome"))
				{

					if (hasEco&&useEco){

						// Slot 1 is the price configured under economyValues.SetHome.
						if (Cuni < 0.01){Cuni = Costs[1];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess()){

							if (saveAttunement(entity)){

								entity.sendMessage(String.format("Attunement has cost you %s.", econ.format(ERP.amount)));

								if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}
return true;
							} else {
								ERP = econ.depositPlayer(entity.getName(), Cuni);
return true;
							}
						} else {

							entity.sendMessage("You do not have the funds required to attune yourself.");

return true;
						}

					} else {

return saveAttunement(entity);
					}

				} else {

return false;		
				}
			}

			if (cmd.getName().equalsIgnoreCase("phaseback"))
			{

				if (entity.hasPermission("PhaseShift.GoHome"))
				{

					if (hasEco&&useEco)
					{

						// Slot 2 is the price configured under economyValues.GoHome.
						if (Cuni < 0.01){Cuni = Costs[2];}

						ERP = econ.withdrawPlayer(entity.getName(), Cuni);

						if (ERP.transactionSuccess())
						{

							if (returnattunement(entity))
							{

								entity.sendMessage(String.format("It cost you %s to return.", econ.format(ERP.amount)));

								if ((serverAccount != null)&&(!serverAccount.equals("SERVERNAME"))) {if (pServ){ERP = econ.depositPlayer(serverAccount, Cuni); }}

return true;
							} else {
								ERP = econ.depositPlayer(entity.getName(), Cuni);
return true;
							}
						} else {

							entity.sendMessage("You do not have the funds to return home.");
return true;
						}

					} else {

return returnattunement(entity);
					}

				} else {

return false;
				}

			}

			if (cmd.getName().equalsIgnoreCase("phaseReload"))
			{

				if (entity.hasPermission("PhaseShift.Reload"))
				{

					// reloadConfig re-reads config.yml and loadConfigs replaces locConf from disk,
					// discarding any timestamps not yet saved; the economy is not hooked again, so
					// hasEco keeps its startup value.
					reloadConfig();
					loadConfigs();
					getValues();
					entity.sendMessage("Configuration files have been reloaded.");
return true;
				} else {
return false;
				}
			}

		}
// Any command name not matched above for the given argument count ends here and shows its usage
// text.
return false;

	}

	/**
	 * Loads locConf lazily on first use and returns the same instance afterwards.
	 */
	private FileConfiguration getCustomConfig() {

		if (locConf == null) {

			loadConfigs();

		}
		return locConf;

	}

	/**
	 * Creates the file handle if needed and copies the bundled locations.yml only when no file
	 * exists yet.
	 */
	public void saveDefaultConfigs() {

		if (locations == null) {
			locations = new File(getDataFolder(), "locations.yml");
		}
		if (!locations.exists()) {
			saveResource("locations.yml", false);
		}

	}

	/**
	 * Rebuilds both arrays on every call, so a reload starts from fresh values; keys missing from
	 * both the file and the defaults read as 0, false or null.
	 */
	private void getValues(){

		Cooldown = new long[15];
		Costs = new double[10];

		makeBranches = getConfig().getBoolean("phasingconfig.autoBranch");
		
		pServ = getConfig().getBoolean("phasingconfig.payServer");
		pPlay = getConfig().getBoolean("phasingconfig.payPlayer");
		
		useEco = getConfig().getBoolean("phasingconfig.useEconomy");
		useOver = getConfig().getBoolean("phasingconfig.useOverrides");
		
		numOver = getConfig().getInt("phasingconfig.numOverrides");
		crysCount = getConfig().getInt("phasingconfig.crystals");
		
		serverAccount = getConfig().getString("phasingconfig.saName");
		
		System.out.println("[PhaseShift] Auto-Branch is set to: " + makeBranches);
		System.out.println("[PhaseShift] Crystal Count set to:  " + crysCount);
		System.out.println("[PhaseShift] Use Economy is set to: " + useEco);

		if (useEco) {

		System.out.println("[PhaseShift] Pay Server is set to:  " + pServ);
		System.out.println("[PhaseShift] Pay Player is set to:  " + pPlay);
		System.out.println("[PhaseShift] Server Account Name:   " + serverAccount);

		}
		System.out.println("[PhaseShift] Override Cooldowns:    " + useOver);

		if (useOver) {

		System.out.println("[PhaseShift] Number of Overrides:   " + numOver);

		}

		// Seconds become milliseconds; the product is computed in int before being stored as long,
		// so it wraps for values above 2,147,483 seconds.
		Cooldown[0] = getConfig().getInt("phasingconfig.coolDownValues.Universal") * 1000;
		Cooldown[1] = getConfig().getInt("phasingconfig.coolDownValues.SetHome") * 1000;
		Cooldown[2] = getConfig().getInt("phasingconfig.coolDownValues.GoHome") * 1000;
		Cooldown[3] = getConfig().getInt("phasingconfig.coolDownValues.ToPlay") * 1000;
		Cooldown[4] = getConfig().getInt("phasingconfig.coolDownValues.ToCrys") * 1000;
		Cooldown[5] = getConfig().getInt("phasingconfig.coolDownValues.MakeCrys") * 1000;
		Cooldown[6] = getConfig().getInt("phasingconfig.coolDownValues.DelCrys") * 1000;
		Cooldown[7] = getConfig().getInt("phasingconfig.coolDownValues.Other") * 1000;
		Cooldown[8] = getConfig().getInt("phasingconfig.coolDownValues.Bring") * 1000;
		Cooldown[9] = getConfig().getInt("phasingconfig.coolDownValues.MakeServ") * 1000;
		Cooldown[10] = getConfig().getInt("phasingconfig.coolDownValues.DelServ") * 1000;
		Cooldown[11] = getConfig().getInt("phasingconfig.coolDownValues.Self") * 1000;
		Cooldown[12] = getConfig().getInt("phasingconfig.coolDownValues.List") * 1000;
		Cooldown[13] = getConfig().getInt("phasingconfig.coolDownValues.ServList") * 1000;
		Cooldown[14] = getConfig().getInt("phasingconfig.nextOverride") * 1000;

		// Prices are read as integers and, except for slot 6, made non-negative, so a configured
		// -5 becomes 5.0.
		Costs[0] = Math.abs(getConfig().getInt("phasingconfig.economyValues.Universal"));
		Costs[1] = Math.abs(getConfig().getInt("phasingconfig.economyValues.SetHome"));
		Costs[2] = Math.abs(getConfig().getInt("phasingconfig.economyValues.GoHome"));
		Costs[3] = Math.abs(getConfig().getInt("phasingconfig.economyValues.ToPlay"));
		Costs[4] = Math.abs(getConfig().getInt("phasingconfig.economyValues.ToCrys"));
		Costs[5] = Math.abs(getConfig().getInt("phasingconfig.economyValues.MakeCrys"));
		// DelCrys keeps its sign because onCommand uses the sign to choose between charging and
		// paying back.
		Costs[6] = getConfig().getInt("phasingconfig.economyValues.DelCrys");
		Costs[7] = Math.abs(getConfig().getInt("phasingconfig.economyValues.Other"));
		Costs[8] = Math.abs(getConfig().getInt("phasingconfig.economyValues.Bring"));
		Costs[9] = Math.abs(getConfig().getInt("phasingconfig.economyValues.Self"));

	}

	/**
	 * Moves the sender to their last position in another world, saving their current spot first.
	 * Unlike the other helpers, it keeps its timers under the world-scoped Timers entry and has no
	 * IgnorTime bypass.
	 */
	@SuppressWarnings("unused")
	private boolean changeRealm(Player entity, String[] args){

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;


		if (Cooldown[0] != 0){

			if (pathExists(wld + ".playerlocations." + plr + ".Timers")){			

				last = locConf.getLong(wld + ".playerlocations." + plr + ".Timers.Universal");
				// fnl is negative while the cooldown runs; with a 30000 ms cooldown, last =
				// 1000000 and now = 1010000, fnl = -20000 and the message shows -20.0, because the
				// division is integer before the float cast; a missing timestamp reads as 0 and
				// always passes.
				fnl = check - (last + Cooldown[0]);

				if (fnl <= -1){

					entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

					return false;

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}		

		} else if (Cooldown[11] != 0){

			if (pathExists(wld + ".playerlocations." + plr + ".Timers")){

				last = locConf.getLong(wld + ".playerlocations." + plr + ".Timers.Self");
				fnl = check - (last + Cooldown[11]);

				if (fnl <= -1){

					entity.sendMessage("You can not use that ability for " + ((float) (fnl/1000)) + " more seconds.");

					return false;

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		} else {

			canGo = true;

		}

		if (canGo){

			// The target world name is compared case-insensitively with the current one, so naming
			// the current world is refused before anything is saved.
			String world = args[0];

			if (entity.getWorld().getName().equalsIgnoreCase(world)){

				entity.sendMessage("You are already in that Realm.");

				return false;	

			}

			// Null means the world does not exist or has no section at all; a world section
			// without this player yields that world's spawn instead.
			Location plc = getLastLoc(entity, world);

			if (plc == null){

				entity.sendMessage("You soul has not yet been attuned to that Realm.");

				return false;

			}

			// The departure point is stored as lastloc in the world being left, so a later
			// phaseself back returns the player here.
			saveLocation(entity);

			entity.teleport(plc);

			entity.sendMessage("You feel an odd sensation as your soul manifests within " + world + ".");

			if (Cooldown[0] != 0) {

				// After the teleport, entity.getWorld() is the destination, so the timestamp is
				// written under the destination world's entry, not the one read above; it is not
				// saved to disk here.
				locConf.set(entity.getWorld().getName() + ".playerlocations." + plr + ".Timers.Universal", check);

			} else if (Cooldown[11] != 0) {

				locConf.set(entity.getWorld().getName() + ".playerlocations." + plr + ".Timers.Self", check);

			}

			return true;

		} else {

			return false;

		}


	}

	/**
	 * Reads locations.yml from disk into a new locConf and attaches the bundled copy as defaults,
	 * so getters fall back to bundled values for keys absent from the file.
	 */
	private void loadConfigs()
	{

		if (locations == null) {
			locations = new File(getDataFolder(), "locations.yml");
		}

	locConf = YamlConfiguration.loadConfiguration(locations);

		InputStream locdefconstr = this.getResource("locations.yml");
		if (locdefconstr !=null){
			YamlConfiguration locDefCon = YamlConfiguration.loadConfiguration(locdefconstr);
			locConf.setDefaults(locDefCon);

		}

	}

	/**
	 * A save before anything is loaded is skipped, and an IOException is only logged, so in-memory
	 * data stays intact and callers carry on as if the save had worked.
	 */
	private void saveConfigs() {
		if (locConf == null || locations == null) {
return;
		}
		try {
			getCustomConfig().save(locations); }
		catch (IOException ex) {
			getLogger().log(Level.SEVERE, "Could not save config to " + locations, ex);}
	}

	/**
	 * Teleports the sender to their attune point in their current world. Holders of IgnorTime skip
	 * the cooldown, which is otherwise read from the player's cooldown entry.
	 */
	private boolean returnattunement(Player entity){

		final String plr = entity.getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime")){

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				// Cooldown keys join "cooldowns" and the name with no separator, so player Steve
				// gets the top-level key "cooldownsSteve", shared across all worlds and all
				// helpers except changeRealm.
				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[2] != 0){

				if (pathExists("cooldowns" + plr)){			

					last = locConf.getLong("cooldowns" + plr + ".GoHome");
					fnl = check - (last + Cooldown[2]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			// Only the attune point stored for the world the player is in now is used, so a home
			// set in another world is never reached from here.
			Location pah = getAttunLoc(entity);

			if (pah ==null){

				entity.sendMessage("You have not yet attuned your soul to a location.");

return false;
			}

			entity.teleport(pah);
			entity.sendMessage("You soul has shifted back to it's attuned space.");

			if (Cooldown[0] != 0){

				// The timestamp is set in memory only and reaches disk with the next saveConfigs
				// call.
				locConf.set("cooldowns" + plr + ".Universal", check);

			} else if (Cooldown[2] != 0){

				locConf.set("cooldowns" + plr + ".GoHome", check);

			}

return true;

		} else {

return false;

		}

	}

	/**
	 * Overwrites the attune point in the current world with the player's position and, unlike most
	 * helpers, saves the file immediately, including the new cooldown timestamp.
	 */
	private boolean saveAttunement(Player entity){

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime")){

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

						return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[1] != 0){

				if (pathExists("cooldowns" + plr)){
					
					last = locConf.getLong("cooldowns" + plr + ".SetHome");
					fnl = check - (last + Cooldown[1]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

						return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			Location loc = entity.getLocation();

			locConf.set(wld + ".playerlocations." + plr + ".attune.x", loc.getX());
			locConf.set(wld + ".playerlocations." + plr + ".attune.y", loc.getY());
			locConf.set(wld + ".playerlocations." + plr + ".attune.z", loc.getZ());

			if (Cooldown[0] != 0){

				locConf.set("cooldowns" + plr + ".Universal", check);

			} else if (Cooldown[1] != 0){

				locConf.set("cooldowns" + plr + ".SetHome", check);

			}

			saveConfigs();

			entity.sendMessage("Your soul is now attuned to this location.");

			return true;

			} else {

				return false;

		}

	}

	/**
	 * Records the player's position as lastloc in their current world and saves at once, before
	 * any teleport moves them.
	 */
	private void saveLocation(Player plr){

		Location loc = plr.getLocation();
		final String ply = plr.getName();
		final String wld = plr.getWorld().getName();

		locConf.set(wld + ".playerlocations." + ply + ".lastloc.x", loc.getX());
		locConf.set(wld + ".playerlocations." + ply + ".lastloc.y", loc.getY());
		locConf.set(wld + ".playerlocations." + ply + ".lastloc.z", loc.getZ());

		saveConfigs();

	}

	/**
	 * Builds the attune Location for the player's current world, or null when locConf is not
	 * loaded or no attune point exists; only x, y and z are stored, so yaw and pitch are left at
	 * their Location defaults.
	 */
	private Location getAttunLoc(Player entity){

		if (locConf != null){

			String plr = entity.getName();
			String wld = entity.getWorld().getName();

			if (pathExists(wld + ".playerlocations." + plr + ".attune")){

				double x = locConf.getDouble(wld + ".playerlocations." + plr + ".attune.x");
				double y = locConf.getDouble(wld + ".playerlocations." + plr + ".attune.y");
				double z = locConf.getDouble(wld + ".playerlocations." + plr + ".attune.z");

return new Location(getServer().getWorld(wld), x, y, z);

			} else {

return null;
			}

		} else {

return null;
		}

	}	

	/**
	 * Resolves the target world by name and returns the player's stored lastloc there, the world
	 * spawn if the world has data but none for this player, or null otherwise.
	 */
	@SuppressWarnings("deprecation")
	private Location getLastLoc(Player plr, String wld){

		if (locConf != null){				

			String ply = plr.getName();
			String wrd = null;

			// getWorld returns null for an unknown name, and the resulting NullPointerException is
			// caught and turned into a null result.
			try {
				wrd = getServer().getWorld(wld).getName();
			} catch (NullPointerException npe) {return null;}

			// The config key uses the world's own name from the World object rather than the typed
			// argument.
			if (pathExists(wrd)){

				if (pathExists(wrd + ".playerlocations." + ply + ".lastloc")){

					double x = locConf.getDouble(wrd + ".playerlocations." + ply + ".lastloc.x");
					double y = locConf.getDouble(wrd + ".playerlocations." + ply + ".lastloc.y");
					double z = locConf.getDouble(wrd + ".playerlocations." + ply + ".lastloc.z");

return new Location(getServer().getWorld(wrd), x, y, z);

				} else {

return getServer().getWorld(wrd).getSpawnLocation();
				}

			} else {

return null;
			}

		} else {

return null;
		}

	}

	/**
	 * Crystals are looked up only in the sender's current world, with the name upper-cased to
	 * match how saveCrystal and serverCrystal store them.
	 */
	private Location getCrystalLoc(Player entity, String[] args){

		if (locConf != null){

			String wld = entity.getWorld().getName();
			String plr = args[0].toUpperCase();

			if (pathExists(wld + ".crystallocations." + plr + ".location" )){

				double x = locConf.getDouble(wld + ".crystallocations." + plr + ".location.x");
				double y = locConf.getDouble(wld + ".crystallocations." + plr + ".location.y");
				double z = locConf.getDouble(wld + ".crystallocations." + plr + ".location.z");

return new Location(getServer().getWorld(wld), x, y, z);

			} else {

return null;
			}

		} else {

return null;
		}

	}

	/**
	 * Teleports the sender onto another online player in the same world, after the cooldown check
	 * and a second ToPlay permission check.
	 */
	private boolean phaseToPlayer(Player entity, String[] args)
	{

		final String plr = entity.getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[3] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".ToPlay");
					fnl = check - (last + Cooldown[3]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			if (entity.hasPermission("PhaseShift.ToPlay")){

				Player to = getServer().getPlayer(args[0]);

				// The self check comes first; a null target never equals the sender, so the null
				// case is still caught just below.
				if (to == entity){

					entity.sendMessage("You can not phase to yourself");

return false;
				}

				if (to == null)
				{
					entity.sendMessage(args[0] + " does not exist in this Realm.");

return false;
				}

				// Worlds are compared by reference, so a player in another world is reported as
				// absent rather than followed across.
				if(entity.getWorld() != to.getWorld())
				{
					entity.sendMessage(args[0] + " does not exist in this Realm.");

return false;
				}

				entity.teleport(to.getLocation());

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[3] != 0) {

					locConf.set("cooldowns" + plr + ".ToPlay", check);

				}

return true;
			} else {

return false;

			}

		} else {

return false;

		}

	}

	/**
	 * Moves another player to their last position in a named world; the sender needs Other and
	 * pays the cooldown, while the target can opt out with CannotMove.
	 */
	private boolean phaseOtherToRealm(Player entity, String[] args)
	{

		if (entity.hasPermission("PhaseShift.Other"))
		{

			final String plr = entity.getName();

			final long check = System.currentTimeMillis();

			long last = 0;
			long fnl = 0;

			boolean canGo = false;

			if (entity.hasPermission("PhaseShift.IgnorTime"))
			{

				canGo = true;

			} else {

				if (Cooldown[0] != 0){

					if (pathExists("cooldowns" + plr)){

						last = locConf.getLong("cooldowns" + plr + ".Universal");
						fnl = check - (last + Cooldown[0]);

						if (fnl <= -1){

							entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

						} else {

							canGo = true;

						}

					} else {

						canGo = true;

					}

				} else if (Cooldown[7] != 0){

					if (pathExists("cooldowns" + plr)){			

						last = locConf.getLong("cooldowns" + plr + ".Other");
						fnl = check - (last + Cooldown[7]);

						if (fnl <= -1){

							entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

						} else {

							canGo = true;

						}

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			}

			if (canGo){

				Player to = getServer().getPlayer(args[0]);

				if (to == null)
				{
return false;
				}

				World wto = to.getWorld();

				if (to.hasPermission("PhaseShift.CannotMove"))
				{

					entity.sendMessage("You are not allowed to phase " + args[0] + " at this time.");

return false;
				}

				// The world name is compared case-insensitively, so a target already in that world
				// is refused before anything is saved.
				if (wto.getName().equalsIgnoreCase(args[1]))
				{
					entity.sendMessage(args[0] + " is already in the Realm of " + args[1] + ".");

return false;	
				}

				Location plc = getLastLoc(to, args[1]);

				if (plc == null){

					entity.sendMessage(args[0] + "'s soul has not yet been attuned to that Realm.");

return false;
				}

				// The target's departure point is saved as lastloc in the world they are leaving,
				// mirroring changeRealm for the sender.
				saveLocation(to);

				to.teleport(plc);
				to.sendMessage("You feel an odd sensation as your soul manifests within " + args[1] + ".");

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[7] != 0) {

					locConf.set("cooldowns" + plr + ".Other", check);

				}

return true;

			} else {

return false;

			}

		} else {

return false;

		}

	}

	/**
	 * Pulls an online player in the same world to the sender's position after the cooldown check
	 * and a Bring permission check.
	 */
	private boolean bringPlayer(Player entity, String[] args)
	{

		final String plr = entity.getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[8] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Bring");
					fnl = check - (last + Cooldown[8]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			if (entity.hasPermission("PhaseShift.Bring"))
			{

				Player to = getServer().getPlayer(args[0]);

				if (to == entity){

					entity.sendMessage("You can not phase to yourself");

return false;
				}

				if (to == null)
				{
					entity.sendMessage(args[0] + " does not exist in this Realm.");

return false;
				}

				if (to.hasPermission("PhaseShift.CannotMove"))
				{

					// This refusal message is sent to the target player, not the sender.
					to.sendMessage("You are not allowed to phase " + args[0] + " at this time.");

return false;
				}

				if (entity.getWorld() != to.getWorld()){

					entity.sendMessage(args[0] + " does not exist in this Realm.");

return false;

				}

				to.teleport(entity.getLocation());

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[8] != 0) {

					locConf.set("cooldowns" + plr + ".Bring", check);

				}

return true;
			} else {

return false;

			}

		} else {

return false;

		}

	}

	/**
	 * Teleports the sender to a crystal in their current world; the crystal name is passed on to
	 * getCrystalLoc, which does the upper-casing.
	 */
	private boolean pltocrys(Player entity, String[] args)
	{

		final String plr = entity.getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[4] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".ToCrys");
					fnl = check - (last + Cooldown[4]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo)
		{

			Location loc = getCrystalLoc(entity, args);

			if (loc == null)
			{
				entity.sendMessage(args[0] + " does not exist in this realm.");

return false;
			}

			entity.teleport(loc);
			entity.sendMessage("Your soul has been shifted to the position of " + args[0] + ".");

			if (Cooldown[0] != 0){

				locConf.set("cooldowns" + plr + ".Universal", check);

			} else if (Cooldown[4] != 0){

				locConf.set("cooldowns" + plr + ".ToCrys", check);

			}

return true;

		} else {

return false;
		}

	}

	/**
	 * Creates a crystal owned by "SERVER" at the sender's position; it has no per-player limit and
	 * does not count toward anyone's numberofcrystals.
	 */
	private boolean serverCrystal(Player entity, String[] args){

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

						return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[9] != 0){

				if (pathExists("cooldowns" + plr)){

					// This branch reads and writes the ServCrys key, while getValues fills slot 9
					// from MakeServ.
					last = locConf.getLong("cooldowns" + plr + ".ServCrys");
					fnl = check - (last + Cooldown[9]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

						return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			Location loc = entity.getLocation();
			String cna = args[0].toUpperCase();

			if (!isCrystalName(cna)){

				entity.sendMessage(args[0] + " is not a valid crystal name.");

return false;
			}

			// Crystal names share one namespace per world, so a name already used by a player or
			// server crystal is refused.
			if (pathExists(wld + ".crystallocations." + cna)){entity.sendMessage("Crystal " + cna + " already exists in this realm."); return false;}

			if (loc !=null){

				locConf.set(wld + ".crystallocations." + cna + ".location.x", loc.getX());
				locConf.set(wld + ".crystallocations." + cna + ".location.y", loc.getY());
				locConf.set(wld + ".crystallocations." + cna + ".location.z", loc.getZ());
				locConf.set(wld + ".crystallocations." + cna + ".owner", "SERVER");

				entity.sendMessage("A server crystal named " + cna + " has been formed at this location.");

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[9] != 0) {

					locConf.set("cooldowns" + plr + ".ServCrys", check);

				}

				saveConfigs();

return true;

			} else {

return false;

			}

		} else {

return false;

		}

	}

	/**
	 * Creates a player-owned crystal at the sender's position, enforcing the per-world limit and a
	 * unique name, and increments the player's crystal count.
	 */
	private boolean saveCrystal(Player entity, String[] args)
	{

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[5] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".MakeCrys");
					fnl = check - (last + Cooldown[5]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			Location loc = entity.getLocation();
			String cna = args[0].toUpperCase();

			if (!isCrystalName(cna)){

				entity.sendMessage(args[0] + " is not a valid crystal name.");

return false;
			}

			if (pathExists(wld + ".crystallocations." + cna)){entity.sendMessage("Crystal " + cna + " already exists in this realm."); return false;}

			// A player with no count yet reads 0; with crysCount = 3, a count of 3 refuses the
			// fourth crystal.
			int pca = locConf.getInt(wld + ".playerlocations." + plr + ".numberofcrystals");

			if (pca >= crysCount){
				
				entity.sendMessage("You can not form another crystals in this world.");

return false;
			}

			if (loc != null)
			{

				pca += 1;

				locConf.set(wld + ".crystallocations." + cna + ".location.x", loc.getX());
				locConf.set(wld + ".crystallocations." + cna + ".location.y", loc.getY());
				locConf.set(wld + ".crystallocations." + cna + ".location.z", loc.getZ());
				locConf.set(wld + ".crystallocations." + cna + ".owner", plr);
				locConf.set(wld + ".playerlocations." + plr + ".numberofcrystals", pca);

				entity.sendMessage("Crystal " + cna + " has been added to your list of crystals.");

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[5] != 0) {

					locConf.set("cooldowns" + plr + ".MakeCrys", check);

				}

				saveConfigs();

return true;

			} else {

return false;

			}

		} else {

return false;

		}

	}

	/**
	 * Deletes a crystal in the current world only if its owner field equals the sender's name
	 * exactly, and decrements that player's count.
	 */
	private boolean removeCrystal(Player entity, String[] args)
	{

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[6] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".DelCrys");
					fnl = check - (last + Cooldown[6]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return false;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}

		}

		if (canGo){

			String cna = args[0].toUpperCase();

			if (!isCrystalName(cna)){

return false;
			}

			if (pathExists(wld + ".crystallocations." + cna))
			{

				if (plr.equals(locConf.getString(wld + ".crystallocations." + cna + ".owner")))
				{

					int pca = locConf.getInt(wld + ".playerlocations." + plr + ".numberofcrystals");

					// The count never goes below zero, even if it was already 0 when the crystal
					// was removed.
					if (pca > 0) {pca -= 1;}

					locConf.set(wld + ".playerlocations." + plr + ".numberofcrystals", pca);
					// Setting the crystal's section to null removes the whole subtree, including
					// location and owner.
					locConf.set(wld + ".crystallocations." + cna, null);

					entity.sendMessage("Crystal " + cna + " has been removed from " + wld + ".");

					if (Cooldown[0] != 0) {

						locConf.set("cooldowns" + plr + ".Universal", check);

					} else if (Cooldown[6] != 0) {

						locConf.set("cooldowns" + plr + ".DelCrys", check);

					}

					saveConfigs();

return true;
				} else {

return false;
				}

			} else{

return false;	
			}

		} else {

return false;

		}

	}

	/**
	 * Deletes a crystal whose owner is "SERVER"; unlike the other helpers, a running cooldown
	 * returns true here, so no usage text follows the message.
	 */
	private boolean removeServerCrystal(Player entity, String[] args){

		final String plr = entity.getName();
		final String wld = entity.getWorld().getName();

		final long check = System.currentTimeMillis();

		long last = 0;
		long fnl = 0;

		boolean canGo = false;

		if (entity.hasPermission("PhaseShift.IgnorTime"))
		{

			canGo = true;

		} else {

			if (Cooldown[0] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".Universal");
					fnl = check - (last + Cooldown[0]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return true;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else if (Cooldown[10] != 0){

				if (pathExists("cooldowns" + plr)){

					last = locConf.getLong("cooldowns" + plr + ".DelServ");
					fnl = check - (last + Cooldown[10]);

					if (fnl <= -1){

						entity.sendMessage("You can not use that ability for " + ((float)(fnl/1000)) + " more seconds.");

return true;

					} else {

						canGo = true;

					}

				} else {

					canGo = true;

				}

			} else {

				canGo = true;

			}			

		}

		if (canGo){

			String cna = args[0].toUpperCase();

			if (!isCrystalName(cna)){

return false;
			}

			// Comparing from the literal side returns false for a missing crystal, whose owner
			// reads as null.
			if ("SERVER".equals(locConf.getString(wld + ".crystallocations." + cna + ".owner"))){
					
				locConf.set(wld + ".crystallocations." + cna, null);

				entity.sendMessage("Server Crystal " + cna + " has been removed.");

				if (Cooldown[0] != 0) {

					locConf.set("cooldowns" + plr + ".Universal", check);

				} else if (Cooldown[10] != 0) {

					locConf.set("cooldowns" + plr + ".DelServ", check);

				}

				saveConfigs();

return true;

				} else {

return false;

				}

		} else {

return false;

		}

	}

	/**
	 * A crystal name becomes a YAML path segment, so it must be non-empty and free of the path
	 * separator; with the default '.', "A.B" is refused because it would create nested keys.
	 */
	private boolean isCrystalName(String name){

		return name.length() > 0 && name.indexOf(locConf.options().pathSeparator()) < 0;

	}

	/**
	 * True only when the path names a section holding at least one key at any depth; a missing
	 * path or a plain value makes getConfigurationSection return null, which is caught as false,
	 * and an empty section is also false.
	 */
	private boolean pathExists(String path){

		Set<String> key = null;

		try {

			key = locConf.getConfigurationSection(path).getKeys(true);

		}  catch ( NullPointerException e ) { return false; }

		if (key.size() > 0){

			return true;

		} else {

			return false;

		}	

	}

	/**
	 * Hooks the Vault economy: without Vault and with useEconomy set, it clears hasEco and returns
	 * false; without a registered provider it clears hasEco and, if useEconomy is set, disables
	 * the plugin; otherwise it stores the provider in econ.
	 */
	private boolean setupEconomy()
	{

		if (getServer().getPluginManager().getPlugin("Vault") == null)
		{

			if (useEco){
			
				hasEco = false;

				log.severe(String.format("PhaseShift - Vault not found, defaulting to Basic Commands!"));
			
return false;
				
			}
			
		}

		// Without Vault and with useEconomy off, execution still reaches this lookup, which then
		// finds no provider and returns false without disabling anything.
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);

		if (rsp == null)
		{

			hasEco = false;

			if (useEco){

			log.severe(String.format("PhaseShift - Economy Plugin not found, please set useEconomy to False and restart. Disabling PhaseShift.", getDescription().getName()));

			getServer().getPluginManager().disablePlugin(this);

			}

return false;
		}

		econ = rsp.getProvider();

		// True only when a provider instance was actually returned.
		return econ != null;

	}


}
