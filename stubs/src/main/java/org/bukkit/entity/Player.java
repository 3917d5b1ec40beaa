package org.bukkit.entity;

import java.net.InetAddress;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: a player, with the permissions given to it; an op holds the others too. */
public class Player implements CommandSender {
	private final String name;
	private final InetAddress address;
	private final boolean op;
	private final boolean whitelisted;
	private final Set<String> permissions;

	public Player(String name, InetAddress address, boolean op, boolean whitelisted, Set<String> permissions) {
		this.name = name;
		this.address = address;
		this.op = op;
		this.whitelisted = whitelisted;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}

	public boolean isOp() {
		return op;
	}

	public boolean isWhitelisted() {
		return whitelisted;
	}

	@Override
	public boolean hasPermission(String name) {
		// An op holds every name here, while Bukkit denies an op any permission whose default is
		// false.
		return permissions.contains(name) || op;
	}

	@Override
	public void sendMessage(String message) {
		Server.print(name + ": " + message);
	}
}
