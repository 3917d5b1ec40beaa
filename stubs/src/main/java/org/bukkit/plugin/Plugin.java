package org.bukkit.plugin;

/** Stand-in for the Bukkit API: a plug-in, as the server and Metrics take it. */
public interface Plugin {
	boolean isEnabled();
}
