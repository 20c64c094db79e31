// Stand-in for Vault's Economy and the economy plug-in behind it (not their code): money kept in memory, one account a name.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vault's Economy is an interface; here it is a class that keeps balances.
 */
public class Economy {

	private final Map<String, Double> balances = new HashMap<>();

	public double getBalance(String name) {
		return balances.getOrDefault(name, 0.0);
	}

	public EconomyResponse depositPlayer(String name, double amount) {
		balances.put(name, getBalance(name) + amount);
		return new EconomyResponse(amount, true);
	}

	/** Takes the amount from the player's balance; fails, taking nothing, when it holds less. */
	public EconomyResponse withdrawPlayer(String name, double amount) {
		if (getBalance(name) < amount) {
			return new EconomyResponse(0, false);
		}
		balances.put(name, getBalance(name) - amount);
		return new EconomyResponse(amount, true);
	}

	public String format(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	@Override
	public String toString() {
		return "the stand-in economy";
	}
}
