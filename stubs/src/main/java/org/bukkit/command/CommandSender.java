package org.bukkit.command;

import org.bukkit.permissions.Permission;

/** Stand-in for the Bukkit API: a player or the console. */
public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

	default boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}
}
