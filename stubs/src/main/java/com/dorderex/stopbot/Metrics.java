package com.dorderex.stopbot;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

/** Stand-in for the client of an outside statistics service that can't be had here: it sends nothing anywhere. */
public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	public void start() {
	}
}
