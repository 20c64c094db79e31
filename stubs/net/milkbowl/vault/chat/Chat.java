// Stand-in for Vault's API (not Vault's code): the chat service, which PhaseShift declares and does not use.
package net.milkbowl.vault.chat;

public interface Chat {
}
