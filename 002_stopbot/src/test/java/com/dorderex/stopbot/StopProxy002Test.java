package com.dorderex.stopbot;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static standin.Harness.has;
import static standin.Harness.lacks;
import static standin.Harness.started;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.Harness;

class StopProxy002Test {
	static final String CHECKS = "keys: [free]\nlisted: {proxy-check.example: [203.0.113.14, 203.0.113.15]}\n";

	@Test
	void loadWritesDefaultsStartsMetricsAndStops() throws Exception {
		Harness h = new Harness(CHECKS);
		has(h.start(), "[Metrics] Statistics sent successfully!", "StopProxy 1.9", "Status: ENABLED");
		has(h.file("config.yml"), "pluginVersion: '1.9'", "metrics: true", "protection: true", "autoban-mode: false", "maintenance: false",
				"notify-op: true", "welcomemsg: true", "language: en");
		has(h.run("sproxy help"), "/sproxy reload - Reload plugin");
		has(h.run("stop"), "Status: DISABLED");
	}

	@Test
	void metricsFalseSkipsMetrics() throws Exception {
		// metrics: false in the starting config must keep the statistics line out of the output.
		lacks(new Harness(CHECKS).config("metrics: false\n").start(), "[Metrics]");
	}

	@Test
	void outdatedConfigDisablesThePlugin() throws Exception {
		// pluginVersion 1.8 is older than the running 1.9, which the plug-in takes as an outdated
		// config.
		Harness h = new Harness(CHECKS).config("pluginVersion: '1.8'\n");
		String out = h.start();
		has(out, "[WARNING] [StopProxy] OUTDATED CONFIG FILE DETECTED, PLEASE DELETE THE OLD ONE!", "Status: DISABLED");
		lacks(out, "Status: ENABLED");
		// Disabled, the plug-in neither checks bob's listed address nor runs commands:
		// Server.dispatch answers sproxy with its plug-in-is-disabled line.
		has(h.run("login bob 203.0.113.14", "sproxy help"), "bob joined the game", "the plug-in is disabled");
	}

	@Test
	void joinWelcomesWhenWelcomemsgIsTrue() throws Exception {
		Harness h = started(CHECKS, "");
		has(h.run("login alice 198.51.100.1"), "alice:   This server is protected by [StopProxy]");
		lacks(h.run("sproxy welcomemsg off", "login bob 198.51.100.2"), "bob:   This server");
	}

	@Test
	void loginTurnsAwayProxiesBansAndNotifiesAdmins() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op");
		has(h.run("login bob 203.0.113.14", "login carol 198.51.100.2"), "bob was kicked: Proxy or Bad IP detected by StopProxy!",
				"alice: bob (203.0.113.14) tried to join using proxy!", "carol joined the game", "alice: carol (198.51.100.2) doesn't use proxy!");
		has(h.run("sproxy autoban on", "login bob 203.0.113.14", "login bob 203.0.113.14"), "bob was kicked: Your IP address is banned");
		// After language it, dan at the other listed address is reported in Italian, and so is
		// eve's clean join.
		has(h.run("sproxy language it", "login dan 203.0.113.15", "login eve 198.51.100.3"), "alice: dan (203.0.113.15) ha provato ad entrare con un proxy!",
				"alice: eve (198.51.100.3) non utilizza proxy!");
	}

	@Test
	void stalledServiceTimesOut() throws Exception {
		Harness h = new Harness(CHECKS).stall();
		// Within 20 seconds the stalled service must be given up on and bob let in.
		has(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> h.start() + h.run("login bob 198.51.100.2")), "bob joined the game");
	}

	@Test
	void noCheckWhenProtectionOffWhitelistedOrNocheck() throws Exception {
		Harness h = started(CHECKS, "");
		// Three ways past the check at the same listed address: the whitelisted flag, the
		// stopproxy.nocheck permission and protection off.
		has(h.run("login bob 203.0.113.14 whitelisted", "login dan 203.0.113.14 stopproxy.nocheck", "sproxy protection off", "login eve 203.0.113.14"),
				"bob joined", "dan joined", "eve joined");
	}

	@Test
	void invalidKeyDisablesThePlugin() throws Exception {
		Harness h = new Harness("keys: [other]\n");
		h.start();
		// The warning and DISABLED status are looked for in run's output rather than start's; the
		// unchecked login and the refused command show the plug-in really is off.
		has(h.run("login bob 203.0.113.14", "sproxy help"), "[WARNING] [StopProxy] INVALID KEY!", "Status: DISABLED", "bob joined the game", "the plug-in is disabled");
	}

	@Test
	void maintenanceTurnsAwayAllButBypassHolders() throws Exception {
		Harness h = started(CHECKS, "maintenance: true\n");
		// carol's Italian kick text shows the language setting also covers the maintenance
		// message.
		has(h.run("login bob 198.51.100.2", "login alice 198.51.100.1 stopproxy.maintenance.bypass", "sproxy language it", "login carol 198.51.100.3"),
				"bob was kicked: Maintenance in progress...", "alice joined the game", "carol was kicked: Manutenzione in corso...");
	}

	@Test
	void adminCommandsChangeSaveAndReload() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2");
		has(h.run("as alice sproxy"), "alice: ------------STOPPROXY v1.9");
		has(h.run("as alice sproxy maintenance on"), "alice: [StopProxy] Maintenance Mode: Enabled!", "Maintenance mode enabled");
		// Unlike the 1.1.x plug-ins, this one saves maintenance unquoted, as a real boolean.
		has(h.file("config.yml"), "maintenance: true");
		has(h.run("login carol 198.51.100.3"), "carol was kicked: Maintenance in progress...");
		has(h.run("as alice sproxy getconfig", "as alice sproxy help"), "alice: Maintenance: true", "alice: Language: en", "alice: /sproxy language [IT/EN]");
		h.config(h.file("config.yml").replace("maintenance: true", "maintenance: false"));
		// The file is set back to false and reloaded from the console, so carol gets in again.
		has(h.run("sproxy reload", "login carol 198.51.100.3"), "[StopProxy] Config reloaded!", "carol joined the game");
		has(h.run("as bob sproxy help"), "bob: You are not allowed to use this command!");
	}

	@Test
	void badWordsPrintUsageAndUnknownSubcommandsAreInvalid() throws Exception {
		Harness h = started(CHECKS, "");
		// The unsupported language de prints the language usage, and a bad on/off word prints that
		// subcommand's usage.
		has(h.run("sproxy notify maybe", "sproxy language de"), "/sproxy notify [ON/OFF] - Enable or Disable notifications", "/sproxy language [it/en]");
		// An unknown subcommand, with or without an argument, gets Invalid command rather than
		// usage.
		has(h.run("sproxy foo bar"), "[StopProxy] Invalid command!");
		has(h.run("sproxy foo"), "[StopProxy] Invalid command!");
	}
}
