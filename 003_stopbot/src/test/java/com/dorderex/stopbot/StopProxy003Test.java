package com.dorderex.stopbot;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static standin.Harness.has;
import static standin.Harness.lacks;
import static standin.Harness.started;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.Harness;

class StopProxy003Test {
	static final String CHECKS = """
			newest: '1.9'
			listed:
			  www.stopforumspam.com: [203.0.113.1]
			  www.projecthoneypot.org: [203.0.113.5]
			""";

	@Test
	void startWritesDefaultsReportsUpdateAndStops() throws Exception {
		Harness h = new Harness(CHECKS);
		// The newest version in CHECKS, 1.9, is above the running 1.2, which gives the update
		// line.
		has(h.start(), "[Metrics] Statistics sent successfully!", "StopProxy By ExampleDev Enabled!", "Version: 1.2", "Is available a new update !");
		// api defaults to 1, which is why plainly started tests ask stopforumspam.
		has(h.file("config.yml"), "pluginVersion: '1.2'", "metrics: true", "checkUpdate: true", "api: 1", "ip_blocked_logs: true");
		has(h.run("stopproxy help"), "/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
		has(h.run("stop"), "StopProxy By ExampleDev Disabled!");
	}

	@Test
	void metricsFalseSkipsMetrics() throws Exception {
		lacks(new Harness(CHECKS).config("metrics: false\n").start(), "[Metrics]");
	}

	@Test
	void joinWelcomesAndTellsOpsOfTheUpdate() throws Exception {
		Harness h = started(CHECKS, "");
		String out = h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2");
		has(out, "alice:   This server is protected by [StopProxy]", "alice: A new Version of StopProxy is available!", "bob:   This server is protected by");
		lacks(out, "bob: A new Version");
		lacks(h.run("stopproxy welcomemsg off", "login carol 198.51.100.3"), "carol:   This server");
	}

	@Test
	void checkUpdateFalseNeitherChecksNorTells() throws Exception {
		Harness h = new Harness(CHECKS).config("checkUpdate: false\n");
		// Neither start nor the op's join may mention an update when checkUpdate is false.
		lacks(h.start() + h.run("login alice 198.51.100.1 op"), "new update", "A new Version");
	}

	@Test
	void stalledServicesTimeOut() throws Exception {
		Harness h = new Harness(CHECKS).stall();
		// Start plus one login must finish within 20 seconds, and bob must still join when no
		// service answers.
		has(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> h.start() + h.run("login bob 198.51.100.2")), "bob joined the game");
	}

	@Test
	void loginAsksStopforumspamTurnsAwayLogsBansAndNotifies() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op");
		// dan's address is listed only by projecthoneypot, which api 1 does not ask, so he joins
		// and alice hears he is clean.
		has(h.run("login bob 203.0.113.1", "login dan 203.0.113.5"), "bob was kicked: Proxy / VPN detected by StopProxy!",
				"alice: bob (203.0.113.1) tried to join using proxy!", "dan joined the game", "alice: dan (203.0.113.5) doesn't use proxy!");
		has(h.file("ip_blocked.txt"), "203.0.113.1");
		// With autoban on, the second login meets the ban list in Server.login and never reaches
		// the plug-in.
		has(h.run("stopproxy autoban on", "login bob 203.0.113.1", "login bob 203.0.113.1"), "bob was kicked: Your IP address is banned");
	}

	@Test
	void otherApiAsksProjecthoneypot() throws Exception {
		Harness h = started(CHECKS, "api: 2\n");
		h.run("login alice 198.51.100.1 op");
		// Under api 2 the roles swap: .5 is kicked and .1 joins.
		has(h.run("login bob 203.0.113.5", "login dan 203.0.113.1"), "bob was kicked: Proxy / VPN detected by StopProxy!",
				"alice: bob (203.0.113.5) tried to join using proxy!", "dan joined the game");
		has(h.file("ip_blocked.txt"), "203.0.113.5");
	}

	@Test
	void bypassPermissionSkipsTheCheck() throws Exception {
		has(started(CHECKS, "").run("login bob 203.0.113.1 stopproxy.check.bypass"), "bob joined the game");
	}

	@Test
	void maintenanceTurnsAwayAllButBypassHolders() throws Exception {
		Harness h = started(CHECKS, "maintenance: true\n");
		has(h.run("login bob 198.51.100.2", "login alice 198.51.100.1 stopproxy.maintenance.bypass"), "bob was kicked: Maintenance in progress.", "alice joined the game");
		// Maintenance still holds with protection off.
		has(h.run("stopproxy protection off", "login carol 198.51.100.3"), "carol was kicked: Maintenance in progress.");
	}

	@Test
	void playerCommandsSaveApplyAndReload() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2");
		has(h.run("as alice stopproxy"), "alice: ------------STOPPROXY V1.2");
		has(h.run("as alice stopproxy protection off"), "alice: [StopProxy] Protection: Disabled!", "Protection disabled by alice");
		// Saved quoted, so the plug-in stored the string false, not a boolean.
		has(h.file("config.yml"), "protection: 'false'");
		// With protection off, dan gets in at the stopforumspam-listed .1.
		has(h.run("login dan 203.0.113.1"), "dan joined the game");
		// getconfig reflects the change made in play, and help lists stopproxyreload as a command
		// of its own.
		has(h.run("as alice stopproxy getconfig", "as alice stopproxy help"), "alice: Protection: false", "alice: Api: 1", "alice: /stopproxyreload - Reload plugin");
		h.config(h.file("config.yml").replace("maintenance: false", "maintenance: true"));
		// The reload must pick up the maintenance set in the file, so carol is kicked.
		has(h.run("as alice stopproxy reload", "login carol 198.51.100.3"), "alice: [StopProxy] Config reloaded!", "carol was kicked: Maintenance in progress.");
		has(h.run("as alice stopproxy maintenance off", "login dave 198.51.100.4"), "dave joined the game");
		// bob has no op and is refused.
		has(h.run("as bob stopproxy protection on"), "bob: You are not allowed to use this command!");
	}

	@Test
	void consoleCommandsSaveApplyAndReload() throws Exception {
		Harness h = started(CHECKS, "");
		// Console changes name console as the one who made them, and getconfig shows the new value
		// at once.
		has(h.run("stopproxy notify off", "stopproxy getconfig", "stopproxy help"), "Notifications disabled by console", "Notify-op: false", "/stopproxy notify [ON/OFF]");
		has(h.file("config.yml"), "notify-op: 'false'");
		// alice is op, but with notify-op off she gets no line about bob's join.
		lacks(h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2"), "alice: bob");
		h.config(h.file("config.yml").replace("maintenance: false", "maintenance: true"));
		has(h.run("stopproxy reload", "login carol 198.51.100.3"), "[StopProxy] Config reloaded!", "carol was kicked: Maintenance in progress.");
		has(h.run("stopproxy maintenance off", "login dave 198.51.100.4"), "dave joined the game");
	}

	@Test
	void badOnOffWordsPrintThatCommandsUsage() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op");
		// Expected in order: alice's notify usage, then the console's identical line, each ending
		// in a newline, then alice's autoban usage; no maintenance usage may appear, so each bad
		// word prints only its own subcommand's usage.
		String out = h.run("as alice stopproxy notify maybe", "stopproxy notify maybe", "as alice stopproxy autoban maybe");
		has(out, "alice: /stopproxy notify [ON/OFF] - Enable or Disable notifications\n/stopproxy notify [ON/OFF] - Enable or Disable notifications\n",
				"alice: /stopproxy autoban [ON/OFF]");
		lacks(out, "maintenance");
	}
}
