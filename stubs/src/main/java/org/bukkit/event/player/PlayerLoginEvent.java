package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API: fired when a player tries to join; the player joins if the result stays ALLOWED. */
public class PlayerLoginEvent {
	/**
	 * Bukkit also has KICK_FULL and KICK_WHITELIST.
	 */
	public enum Result {
		ALLOWED, KICK_BANNED, KICK_OTHER
	}

	private final Player player;
	private Result result = Result.ALLOWED;
	private String message = "";

	public PlayerLoginEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public InetAddress getAddress() {
		return player.getAddress();
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getKickMessage() {
		return message;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.message = message;
	}
}
