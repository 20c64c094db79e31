// Stand-in for Vault's API (not Vault's code): the permission service, which PhaseShift declares and does not use.
package net.milkbowl.vault.permission;

public interface Permission {
}
