/*
 * Covers StopProxy 1.1.2. Without api mode a login is asked of ipvoid and stopforumspam; with api
 * mode an address is turned away only when both stopforumspam and winmxunlimited list it, as they
 * do 203.0.113.4. The local started helper logs alice in as op first, so each such test has
 * someone to notify and to give commands as. Settings carry over between run calls on one Harness,
 * and maintenance changes made by command are written to config.yml, so a later reload keeps them.
 */
package com.dorderex.stopbot;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static standin.Harness.has;
import static standin.Harness.lacks;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.Harness;

class StopProxy004Test {
	static final String CHECKS = """
			newest: '1.9'
			listed:
			  www.stopforumspam.com: [203.0.113.1, 203.0.113.4]
			  www.ipvoid.com: [203.0.113.2]
			  winmxunlimited.net: [203.0.113.3, 203.0.113.4]
			""";

	static Harness started(String config) throws Exception {
		Harness h = Harness.started(CHECKS, config);
		h.run("login alice 198.51.100.1 op");
		return h;
	}

	@Test
	void startWritesDefaultsReportsUpdateAndStops() throws Exception {
		Harness h = new Harness(CHECKS);
		has(h.start(), "[Metrics] Statistics sent successfully!", "StopProxy By ExampleDev Enabled!", "Version: 1.1.2", "Is available a new update!");
		has(h.file("config.yml"), "protection: true", "maintenance: false", "api-mode: false", "autoban-mode: false", "notify-op: true");
		has(h.run("login alice 198.51.100.1 op", "as alice stopproxy help"), "alice: /stopproxyreload - Reload plugin");
		has(h.run("stop"), "StopProxy By ExampleDev Disabled.");
	}

	@Test
	void apiModeTurnsAwayAndBansOnlyWhatBothServicesList() throws Exception {
		Harness h = started("api-mode: true\n");
		// Two kicks in a row with autoban off: bob is kicked as a proxy both times and never
		// banned.
		String out = h.run("login bob 203.0.113.4", "login bob 203.0.113.4");
		has(out, "bob was kicked: Proxy detected by StopProxy!", "alice: bob (203.0.113.4) tried to join using proxy!");
		lacks(out, "banned");
		has(h.run("as alice stopproxy autoban on", "login bob 203.0.113.4", "login bob 203.0.113.4"), "bob was kicked: Your IP address is banned");
		// dan (.1, stopforumspam only) and eve (.3, winmxunlimited only) both join, since neither
		// is on both lists.
		has(h.run("login dan 203.0.113.1", "login eve 203.0.113.3"), "dan joined the game", "eve joined the game", "alice: eve (203.0.113.3) doesn't use proxy!");
	}

	@Test
	void ipvoidThenStopforumspamTurnAwayAndNotify() throws Exception {
		Harness h = started("");
		// mod has no op but holds stopproxy.notify.proxy; per the checks below, mod hears only of
		// the ipvoid kick, while alice as op hears of the stopforumspam kick and the clean join.
		h.run("login mod 198.51.100.9 stopproxy.notify.proxy");
		String out = h.run("login bob 203.0.113.2", "login dan 203.0.113.1", "login carol 198.51.100.2");
		has(out, "bob was kicked: Proxy detected by StopProxy!", "mod: bob (203.0.113.2) tried to join using proxy!", "dan was kicked: Proxy detected",
				"alice: dan (203.0.113.1) tried to join using proxy!", "carol joined the game", "alice: carol (198.51.100.2) doesn't use proxy!");
		lacks(out, "mod: dan", "mod: carol");
		// Autoban is still off, so the check kicks bob again.
		has(h.run("login bob 203.0.113.2"), "bob was kicked: Proxy detected");
		// The first login after autoban on bans the address; the second meets the ban in
		// Server.login.
		has(h.run("as alice stopproxy autoban on", "login bob 203.0.113.2", "login bob 203.0.113.2"), "bob was kicked: Your IP address is banned");
		lacks(h.run("as alice stopproxy notify off", "login eve 203.0.113.1"), "alice: eve");
	}

	@Test
	void stalledServicesTimeOut() throws Exception {
		Harness h = new Harness(CHECKS).stall();
		has(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> h.start() + h.run("login bob 198.51.100.2")), "bob joined the game");
	}

	@Test
	void bypassPermissionSkipsTheCheck() throws Exception {
		// The bypass permission lets bob in at ipvoid-listed .2.
		has(started("").run("login bob 203.0.113.2 stopproxy.check.bypass"), "bob joined the game");
	}

	@Test
	void maintenanceTurnsAwayAllButBypassHolders() throws Exception {
		Harness h = started("maintenance: true\n");
		has(h.run("login bob 198.51.100.2", "login carol 198.51.100.3 stopproxy.maintenance.bypass"), "bob was kicked: Maintenance in progress.", "carol joined the game");
		// Protection off does not lift maintenance.
		has(h.run("as alice stopproxy protection off", "login dan 198.51.100.4"), "dan was kicked: Maintenance in progress.");
	}

	@Test
	void commandsChangeTheRunningSettings() throws Exception {
		Harness h = started("");
		// Api mode turned on by command takes effect at once: dan's ipvoid-only .2 now joins.
		has(h.run("as alice stopproxy apimode on", "login dan 203.0.113.2"), "alice: [StopProxy] Apimode: Enabled!", "dan joined the game");
		// An unknown subcommand prints the list of commands.
		has(h.run("as alice stopproxy getconfig", "as alice stopproxy nothing"), "alice: Api-Mode: true", "alice: Commands:");
		has(h.run("as alice stopproxy maintenance maybe"), "alice: /stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
		h.config(h.file("config.yml").replace("maintenance: false", "maintenance: true"));
		has(h.run("as alice stopproxy reload", "login eve 198.51.100.5"), "alice: [StopProxy] Config reloaded!", "eve was kicked: Maintenance in progress.");
		has(h.run("as alice stopproxy maintenance off", "login fay 198.51.100.6"), "fay joined the game");
		// stopproxyreload rereads the file, which maintenance off must have rewritten to false, or
		// eve would be kicked again.
		has(h.run("as alice stopproxyreload", "login eve 198.51.100.5"), "alice: [StopProxy] Config reloaded!", "eve joined the game");
		// Likewise maintenance on is saved before the reload, so gus is kicked.
		has(h.run("as alice stopproxy maintenance on", "as alice stopproxyreload", "login gus 198.51.100.7"), "gus was kicked: Maintenance in progress.");
		has(h.run("stopproxy maintenance off", "login hal 198.51.100.8"), "[StopProxy] Maintenance Mode: Disabled!", "hal joined the game");
	}
}
