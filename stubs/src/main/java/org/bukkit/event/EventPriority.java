package org.bukkit.event;

/** Stand-in for the Bukkit API: handlers run in this order, LOWEST first. */
public enum EventPriority {
	/**
	 * Bukkit also has LOW, HIGHEST and MONITOR.
	 */
	LOWEST, NORMAL, HIGH
}
