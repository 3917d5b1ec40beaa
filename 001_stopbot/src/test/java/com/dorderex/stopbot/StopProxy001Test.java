/*
 * Runs the StopProxy 1.1.4 plug-in inside the Server class, feeding it console lines such as
 * login, as and stopproxy, and looks for expected lines in what start, run and file return. CHECKS
 * names, per outside service, the addresses it reports, plus the newest version and an
 * address-to-country map, and which address sits on which service decides every kick or join
 * below. Several tests check a changed setting both in the reply and in config.yml, and the reload
 * tests edit that file before calling reload.
 */
package com.dorderex.stopbot;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static standin.Harness.has;
import static standin.Harness.lacks;
import static standin.Harness.started;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.Harness;

class StopProxy001Test {
	static final String CHECKS = """
			newest: '1.9'
			countries: {203.0.113.20: IT}
			listed:
			  www.stopforumspam.com: [203.0.113.1]
			  www.ipvoid.com: [203.0.113.2, 203.0.113.20]
			  winmxunlimited.net: [203.0.113.3]
			""";

	@Test
	void startWritesDefaultsReportsUpdateAndStops() throws Exception {
		Harness h = new Harness(CHECKS);
		// The newest version in CHECKS, 1.9, is above the running 1.1.4, which is why start
		// reports an update.
		has(h.start(), "[Metrics] Statistics sent successfully!", "StopProxy By ExampleDev Enabled!", "Version: 1.1.4", "Is available a new update !");
		has(h.file("config.yml"), "protection: true", "api-mode: false", "ip_blocked_logs: true", "whitecountry: ''");
		has(h.run("stopproxy help"), "/stopproxy apimode [ON/OFF] - Change API MODE");
		has(h.run("stop"), "StopProxy By ExampleDev Disabled!");
	}

	@Test
	void joinWelcomesAndTellsOpsOfTheUpdate() throws Exception {
		Harness h = started(CHECKS, "");
		// Only alice logs in with op, so only she should get the update notice, while bob still
		// gets the welcome.
		String out = h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2");
		has(out, "alice:   This server is protected by [StopProxy]", "alice: A new Version of StopProxy is available!", "bob:   This server is protected by");
		lacks(out, "bob: A new Version");
		lacks(h.run("stopproxy welcomemsg off", "login carol 198.51.100.3"), "carol:   This server");
	}

	@Test
	void loginTurnsAwayListedAddressesLogsBansAndNotifies() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op");
		// alice must be online first to receive the notices; dan's kick shows ipvoid is asked as
		// well as stopforumspam.
		has(h.run("login bob 203.0.113.1", "login dan 203.0.113.2", "login carol 198.51.100.2"), "bob was kicked: Proxy detected by StopProxy!",
				"alice: bob (203.0.113.1) tried to join using proxy!", "dan was kicked: Proxy detected", "carol joined the game",
				"alice: carol (198.51.100.2) doesn't use proxy!");
		// Both kicked addresses end up in ip_blocked.txt, one per line in kick order.
		has(h.file("ip_blocked.txt"), "203.0.113.1\n203.0.113.2\n");
		// With autoban still off, a second try is kicked by the check again, not by a ban.
		has(h.run("login bob 203.0.113.1"), "bob was kicked: Proxy detected");
		// With autoban on, the first login is kicked as a proxy and bans the address; the second
		// never reaches the plug-in, because Server.login refuses banned addresses itself with its
		// banned message.
		has(h.run("stopproxy autoban on", "login bob 203.0.113.1", "login bob 203.0.113.1"), "bob was kicked: Your IP address is banned");
		// notify off is given as alice, so she should hear nothing of eve's kick.
		lacks(h.run("as alice stopproxy notify off", "login eve 203.0.113.1"), "alice: eve");
	}

	@Test
	void apiModeAsksWinmxunlimited() throws Exception {
		Harness h = started(CHECKS, "api-mode: true\n");
		// In api mode .3, known only to winmxunlimited, is kicked while .2, known only to ipvoid,
		// joins, so ipvoid is no longer asked in this mode.
		has(h.run("login alice 198.51.100.1 op", "login bob 203.0.113.3", "login dan 203.0.113.2"), "bob was kicked: Proxy detected by StopProxy!",
				"alice: bob (203.0.113.3) tried to join using proxy!", "dan joined the game", "alice: dan (203.0.113.2) doesn't use proxy!");
		has(h.file("ip_blocked.txt"), "203.0.113.3");
	}

	@Test
	void bypassPermissionAndWhiteCountrySkipTheCheck() throws Exception {
		Harness h = started(CHECKS, "");
		// bob's listed address gets in through the bypass permission; dan's IT address is still
		// checked until IT becomes the white country.
		has(h.run("login bob 203.0.113.2 stopproxy.check.bypass", "login dan 203.0.113.20"), "bob joined the game", "dan was kicked");
		has(h.run("stopproxy set whitecountry IT", "login dan 203.0.113.20"), "dan joined the game");
	}

	@Test
	void maintenanceTurnsAwayAllButBypassHolders() throws Exception {
		Harness h = started(CHECKS, "maintenance: true\n");
		has(h.run("login bob 198.51.100.2", "login alice 198.51.100.1 stopproxy.maintenance.bypass"), "bob was kicked: Maintenance in progress.", "alice joined the game");
		// Turning protection off does not lift maintenance: the two are separate gates.
		has(h.run("stopproxy protection off", "login carol 198.51.100.3"), "carol was kicked: Maintenance in progress.");
	}

	@Test
	void stalledServicesTimeOutAndMaintenanceStillHolds() throws Exception {
		Harness h = new Harness(CHECKS).config("maintenance: true\n").stall();
		// The preemptive 20-second limit fails the test if start or the login hangs on the stalled
		// services; maintenance must still kick bob without any answer from them.
		has(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> h.start() + h.run("login bob 198.51.100.2")), "bob was kicked: Maintenance in progress.");
		// With maintenance off, carol gets in although no service answers.
		has(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> h.run("stopproxy maintenance off", "login carol 198.51.100.3")), "carol joined the game");
	}

	@Test
	void playerSettingsCommandsSaveAndApply() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op", "login bob 198.51.100.2");
		has(h.run("as alice stopproxy"), "alice: -----------STOPPROXY V1.1.4");
		has(h.run("as alice stopproxy protection off"), "alice: [StopProxy] Protection: Disabled!", "Protection disabled by alice");
		// The quotes show the setting was saved as the string false, which SnakeYAML quotes so it
		// is not read back as a boolean.
		has(h.file("config.yml"), "protection: 'false'");
		// dan's ipvoid-listed address joins now that protection is off.
		has(h.run("login dan 203.0.113.2"), "dan joined the game");
		has(h.run("as alice stopproxy set whitecountry IT"), "alice: [StopProxy] WhiteCountry set to: IT", "WhiteCountry set to IT by");
		// A word other than on or off, and a missing country, each print that subcommand's usage
		// to the sender.
		has(h.run("as alice stopproxy maintenance maybe", "as alice stopproxy set whitecountry"), "alice: /stopproxy maintenance [ON/OFF]",
				"alice: /stopproxy set whitecountry [COUNTRY(IT)]");
		// bob has no op, so the command is refused.
		has(h.run("as bob stopproxy protection on"), "bob: You are not allowed to use this command!");
	}

	@Test
	void playerGetconfigHelpAndReload() throws Exception {
		Harness h = started(CHECKS, "");
		h.run("login alice 198.51.100.1 op");
		has(h.run("as alice stopproxy getconfig", "as alice stopproxy help"), "alice: Protection: true", "alice: WhiteCountry: ", "alice: /stopproxy welcomemsg [ON/OFF]");
		// Editing config.yml changes nothing by itself; the reload on the next line is what makes
		// bob's kick happen.
		h.config(h.file("config.yml").replace("maintenance: false", "maintenance: true"));
		has(h.run("as alice stopproxy reload", "login bob 198.51.100.2"), "alice: [StopProxy] Config reloaded!", "bob was kicked: Maintenance in progress.");
		has(h.run("as alice stopproxy maintenance off", "login carol 198.51.100.3"), "carol joined the game");
	}

	@Test
	void consoleCommands() throws Exception {
		Harness h = started(CHECKS, "");
		// From the console the change messages name console as the one who made them.
		has(h.run("stopproxy apimode on", "stopproxy set whitecountry US", "stopproxy getconfig", "stopproxy help"), "Apimode enabled by console",
				"WhiteCountry set to US by console", "Api-Mode: true", "WhiteCountry: US", "/stopproxyreload - Reload plugin");
		has(h.file("config.yml"), "api-mode: 'true'", "whitecountry: US");
		has(h.run("stopproxy notify maybe", "stopproxy set whitecountry"), "/stopproxy notify [ON/OFF]", "/stopproxy set whitecountry [COUNTRY(IT)]");
		// Maintenance is turned on only in the file, so bob's kick below proves the console reload
		// reread it.
		h.config(h.file("config.yml").replace("maintenance: false", "maintenance: true"));
		has(h.run("stopproxy reload", "login bob 198.51.100.2"), "[StopProxy] Config reloaded!", "bob was kicked: Maintenance in progress.");
		has(h.run("stopproxy maintenance off", "login carol 198.51.100.3"), "carol joined the game");
	}
}
