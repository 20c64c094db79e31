// Stand-in for the Bukkit server API (not Bukkit's code): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
