/*
 * Runs as a server plugin that can refuse logins while maintenance is on and can look up each
 * joining address on remote services, kicking the player and optionally banning the address when
 * they report it. onEnable fills the shared config field and registers the class as a listener, so
 * it must run before any login is handled. onLogin reads that field on every login. onCommand
 * writes "true" or "false" strings into the same configuration, saves it, and can reload it. The
 * string values are what the login checks compare against.
 */
package com.dorderex.stopbot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Class per il funzionamento del plugin
 */
public class Main extends JavaPlugin implements Listener {
	/**
	 * Shared by onLogin and onCommand. It is assigned in onEnable and again after each reload, so
	 * it always refers to the object that getConfig() currently returns.
	 */
	FileConfiguration config;
	/**
	 * Ends in "?ip=" so the player's address can be appended directly. API mode also appends
	 * "&f=json" to ask for JSON, while the other mode sends no format and matches an XML tag in
	 * the reply.
	 */
	String api1 = "http://www.stopforumspam.com/api?ip=";
	/**
	 * Also ends in "?ip=". Only API mode uses it, and only its first response line is searched for
	 * "Public".
	 */
	String api2 = "http://winmxunlimited.net/api/proxydetection/v1/query/?ip=";

	/**
	 * Runs once at startup: statistics, configuration, listener registration, then a blocking
	 * update check. No failure in the network steps stops the plugin from enabling.
	 */
	@Override
	public void onEnable() {
		try {
			// An IOException while creating or starting Metrics only prints a line, and enabling
			// continues.
			Metrics metrics = new Metrics(this);
			metrics.start();
			System.out.println("[Metrics] Statistics sent successfully!");
		}
		// Fail sending statistics
		catch (IOException e) {
			System.out.println("Error Submitting stats!");
		}

		// Copia di default del file di configurazione in assenza di questo
		config = getConfig();
		// Keys missing from the saved file are filled from the bundled defaults and written back,
		// so the on/off keys read in onLogin exist after the first start.
		config.options().copyDefaults(true);
		saveConfig();

		// Registered only after config is assigned, because onLogin dereferences the field on the
		// first login.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		getLogger().info("###################################");
		getLogger().info("");
		getLogger().info("StopProxy By ExampleDev Enabled!");
		getLogger().info("Version: 1.1.2");
		getLogger().info("");
		getLogger().info("###################################");

		// The update check reads one remote text file. Any failure only prints a stack trace.
		String urlupd = "https://updates.example/stopproxy/updateaw.txt";
		URL source;
		try {
			source = new URL(urlupd);
			URLConnection connection = source.openConnection();
			// Both the connect and each read are capped at 5000 ms, so a dead host delays startup
			// by a bounded amount.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			Scanner newupd = new Scanner(connection.getInputStream());
			// findInLine searches only up to the first line separator. The update notice therefore
			// appears whenever the running version string is not on the first line of the reply.
			if (newupd.findInLine("1.1.2") == null) {
				getLogger().info("");
				getLogger().info("Is available a new update!");
				getLogger().info("");
			}
			newupd.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {
		getLogger().info("StopProxy By ExampleDev Disabled.");
	}

	/**
	 * Every setting is compared as an exact string. A missing key gives null, and a value other
	 * than "true" or "false" matches neither branch, so no check runs and the login is allowed.
	 * For example, protection "true", maintenance "false", api-mode "true" leads to the
	 * two-service lookup below.
	 */
	@EventHandler
	public void onLogin(PlayerLoginEvent event) {
		Player player = event.getPlayer();
		// Used in log lines and notifications. The URLs below call getHostAddress again and get
		// the same text.
		String playerip = event.getAddress().getHostAddress(); // Grabbing the
																// player's IP
																// address

		// Controllo abilitazione o disabilitazione plugin

		// Controllo se il plugin è abilitato e in caso controllo la
		// manutenzione
		if ("true".equals(config.getString("protection"))) {
			// Se il server è in manutenzione e l'utente non ha il permesso
			if ("true".equals(config.getString("maintenance"))) {
				// l'utente viene disconnesso
				if (!(player
						.hasPermission(new Permission("stopproxy.maintenance.bypass")))) {
					// disallow sets the same result together with the kick message, so the player
					// sees "Maintenance in progress."
					event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED
							+ "Maintenance in progress.");
				}
			} else if ("false".equals(config.getString("maintenance"))) {

				// Controllo il plugin per il tipo di configurazione MODALITA'
				// API
				if ("true".equals(config.getString("api-mode"))) {

					// Players with this permission skip every lookup and are let in without any
					// log line or notification.
					if (event.getPlayer().hasPermission("stopproxy.check.bypass")) {
						// Se controllo il permesso del player
					} else {
						try {
							// Controllo su StopForumSpam
							String url = api1 + event.getAddress().getHostAddress() + "&f=json";
							// Network calls run inside the login handler, and the handler waits
							// for each reply up to the 5000 ms connect and read limits set here.
							URLConnection connection = new URL(url).openConnection();
							connection.setConnectTimeout(5000);
							connection.setReadTimeout(5000);
							Scanner scanner = new Scanner(connection.getInputStream());

							// Controllo su Winmxunlimited
							String url2 = api2
									+ event.getAddress().getHostAddress();

							URLConnection connection2 = new URL(url2).openConnection();
							connection2.setConnectTimeout(5000);
							connection2.setReadTimeout(5000);
							// Both services are queried before either reply is examined, so a
							// failure on the second one aborts the whole check.
							Scanner scanner2 = new Scanner(connection2.getInputStream());

							// The player is kicked only when both services match, and only on the
							// first line of each reply. For example, "\"appears\":1" from the
							// first service with no "Public" on the second service's first line
							// lets the player in.
							if (scanner.findInLine("\"appears\":1") != null
									&& scanner2.findInLine("Public") != null) {

								getLogger().info(
										player.getName() + " (" + playerip
												+ ") "
												+ "tried to join using proxy!");

								// Kick message for a detected address. It shows no colour, unlike
								// the maintenance message.
								event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
										"Proxy detected by StopProxy!");

								// Banning by address also refuses later logins from the same
								// address by other accounts.
								if ("true".equals(config.getString("autoban-mode"))) {
									getServer().banIP(
											event.getAddress().getHostAddress());
								}

								// Notifica loggata (aggiornamento)
								for (Player p : Bukkit.getOnlinePlayers()) {
									// In this mode the kick and the pass notices both require
									// notify-op "true" and the "stopproxy.notify.noproxy"
									// permission.
									if ("true".equals(config.getString("notify-op"))
											&& p.hasPermission("stopproxy.notify.noproxy")) {
										p.sendMessage(ChatColor.RED.toString()
												+ player.getName() + " ("
												+ playerip + ") "
												+ "tried to join using proxy!");
									}
								}
								// Together with the log call above, a detected login is written to
								// the log twice.
								getLogger().info(
										player.getName() + " (" + playerip
												+ ") "
												+ "tried to join using proxy!");

							} else {
								// Notifica loggata (aggiornamento)
								for (Player p : Bukkit.getOnlinePlayers()) {
									// The pass notice goes only to the same players who would
									// receive the kick notice.
									if ("true".equals(config.getString("notify-op"))
											&& p.hasPermission("stopproxy.notify.noproxy")) {
										p.sendMessage(ChatColor.GREEN
												.toString() + player.getName()
												+ " (" + playerip + ") "
												+ "doesn't use proxy!");
									}
								}

								// The pass outcome is logged once, with no kick and no ban.
								getLogger().info(
										player.getName() + " (" + playerip
												+ ")"
												+ " doesn't use proxy!");
							}
							// The scanners are closed only on the success path. An exception skips
							// these lines.
							scanner.close();
							scanner2.close();

						} catch (MalformedURLException exception) {
							// On any failure the event is left untouched, so the login proceeds as
							// allowed.
							exception.printStackTrace();
						} catch (IOException exception) {
							exception.printStackTrace();
						}
					}
				} else if ("false".equals(config.getString("api-mode"))) {
					// Non-API mode uses the same bypass rule as API mode.
					if (event.getPlayer().hasPermission("stopproxy.check.bypass")) {
						// Se controllo il permesso del player
					} else {
						// Two whole pages are downloaded and kept in memory before either is
						// tested.
						try {
							// Controllo su IpVoid
							String webPage = "http://www.ipvoid.com/scan/"
									+ event.getAddress().getHostAddress();
							URL url1 = new URL(webPage);

							URLConnection urlConnection = url1
									.openConnection();
							urlConnection.setConnectTimeout(5000);
							urlConnection.setReadTimeout(5000);

							// Unlike API mode, the whole body is read, so a match anywhere in the
							// page counts.
							InputStream is = urlConnection.getInputStream();

							InputStreamReader isr = new InputStreamReader(is);

							// The buffer size only limits each read. For example, a 2500-character
							// body arrives as 1024, 1024 and 452 characters before read returns -1
							// and the loop stops.
							char[] charArray = new char[1024];

							StringBuffer sb = new StringBuffer();

							int numCharsRead;

							// The loop stops at the first read that returns 0 or -1, and only the
							// count actually read is appended.
							while ((numCharsRead = isr.read(charArray)) > 0) {

								sb.append(charArray, 0, numCharsRead);
							}
							isr.close();
							// Controllo su StopForumSpam
							String webPage1 = api1
									+ event.getAddress().getHostAddress();
							// No "&f=json" suffix here, so the reply is matched against the XML
							// tag set below.
							URL url2 = new URL(webPage1);

							URLConnection urlConnection1 = url2
									.openConnection();
							urlConnection1.setConnectTimeout(5000);
							urlConnection1.setReadTimeout(5000);

							InputStream is1 = urlConnection1.getInputStream();

							InputStreamReader isr1 = new InputStreamReader(is1);

							char[] charArray1 = new char[1024];

							StringBuffer sb1 = new StringBuffer();

							// Captured before the second body is read. sb is not used after this
							// point.
							String result = sb.toString();

							int numCharsRead1;

							while ((numCharsRead1 = isr1.read(charArray1)) > 0) {

								sb1.append(charArray1, 0, numCharsRead1);
							}
							isr1.close();

							String result1 = sb1.toString();

							// Matched as exact text, so any change in the service's spacing or
							// case would stop it from matching.
							String appears = "<appears>yes</appears>";

							String trovato = "BLACKLISTED";

							// The first page is tested first. When it contains "BLACKLISTED", the
							// second reply is never inspected, and either match alone is enough to
							// kick.
							if (result.contains(trovato)) {
								// verifica con ipvoid
								getLogger().info(
										player.getName() + " (" + playerip
												+ ") "
												+ "tried to join using proxy!");

								event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
										"Proxy detected by StopProxy!");
								if ("true".equals(config.getString("autoban-mode"))) {

									getServer().banIP(
											event.getAddress()
													.getHostAddress());
								}
								// Notifica loggata (aggiornamento)
								for (Player p : Bukkit.getOnlinePlayers()) {
									// This branch notifies holders of "stopproxy.notify.proxy" and
									// does not consult notify-op, unlike the other notification
									// loops.
									if (p.hasPermission("stopproxy.notify.proxy")) {
										p.sendMessage(ChatColor.RED.toString()
												+ player.getName() + " ("
												+ playerip + ") "
												+ "tried to join using proxy!");
									}
								}

							} else if (result1.contains(appears)) {
								// verifica con StopForumSpam
								getLogger().info(
										player.getName() + " (" + playerip + ") "
												+ "tried to join using proxy!");

								// The second service alone is enough to kick here, unlike API
								// mode, which needs both services to agree.
								event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
										"Proxy detected by StopProxy!");
								if ("true".equals(config.getString("autoban-mode"))) {

									getServer().banIP(
											event.getAddress()
													.getHostAddress());
								}
								// Notifica loggata (aggiornamento)
								for (Player p : Bukkit.getOnlinePlayers()) {
									// The kick notice follows the notify-op and
									// "stopproxy.notify.noproxy" rule used in API mode.
									if ("true".equals(config.getString("notify-op"))
											&& p.hasPermission("stopproxy.notify.noproxy")) {
										p.sendMessage(ChatColor.RED.toString()
												+ player.getName() + " ("
												+ playerip + ") "
												+ "tried to join using proxy!");
									}
								}
								getLogger().info(
										player.getName() + " (" + playerip + ") "
												+ "tried to join using proxy!");

							} else {
								// Notifica loggata (aggiornamento)
								for (Player p : Bukkit.getOnlinePlayers()) {
									// The pass notice follows the same rule as the kick notice
									// above.
									if ("true".equals(config.getString("notify-op"))
											&& p.hasPermission("stopproxy.notify.noproxy")) {
										p.sendMessage(ChatColor.GREEN
												.toString() + player.getName()
												+ " (" + playerip + ") "
												+ "doesn't use proxy!");
									}
								}

								getLogger().info(
										player.getName() + " (" + playerip + ")"
												+ " doesn't use proxy!");
							}
						}

						catch (MalformedURLException exception) {
							// As in API mode, an exception leaves the event untouched and lets the
							// player in.
							exception.printStackTrace();
						} catch (IOException exception) {
							exception.printStackTrace();

						}
					}
				}
			}
			// plugin spento blocco controlli
		} else if ("false".equals(config.getString("protection"))) {
			// Maintenance is enforced even when protection is off. Only the remote lookups depend
			// on protection.
			if ("true".equals(config.getString("maintenance"))) {
				// l'utente viene disconnesso
				if (!(player
						.hasPermission(new Permission("stopproxy.maintenance.bypass")))) {
					event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED
							+ "Maintenance in progress.");
				}

			} else if ("false".equals(config.getString("maintenance"))) {

				// nessun controllo, l'utente si connette
			}
		}
	}

	/**
	 * 
	 * Gestione dei comandi
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Three independent blocks are tried in order. The admin on/off toggles come first, then
		// the "stopproxy.*" info and reload subcommands, then the stopproxyreload command. A block
		// that does not return falls through to the next.
		CommandSender player = sender;

		// Comandi OP
		if (cmd.getName().equalsIgnoreCase("stopproxy")) {
			// Every toggle needs "stopproxy.admin", then the subcommand permission, then the
			// matching ".on" or ".off" permission.
			if (player
					.hasPermission(new Permission("stopproxy.admin"))) {
				// Toggles need a value argument. A single argument such as "help" skips this block
				// and is handled by the block below.
				if (args.length > 1) {
					// Modifica Protezione
					if (args[0].equalsIgnoreCase("protection")
							&& player
									.hasPermission(new Permission(
											"stopproxy.protection"))) {

						if (args != null) {
							// Subcommand and value are matched case-insensitively, so "ON" and
							// "on" behave alike.
							if ((args[1].equalsIgnoreCase("on")) && (player
									.hasPermission(new Permission(
											"stopproxy.protection.on")))) {
								// Stored as a string because onLogin compares against the strings
								// "true" and "false". saveConfig writes the change to disk at
								// once.
								getConfig().set("protection", "true");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Protection: "
										+ ChatColor.GREEN + "Enabled!");
								// The field and getConfig() point to the same object, so the next
								// login sees the change without a reload.
								getLogger().info("Protection enabled by"+player.getName());

								return true;
							} else if ((args[1].equalsIgnoreCase("off"))
									&& (player
											.hasPermission(new Permission(
													"stopproxy.protection.off")))) {
								getConfig().set("protection", "false");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Protection: "
										+ ChatColor.DARK_RED + "Disabled!");
								getLogger().info("Protection disabled by"+player.getName());

								return true;
							}
							// Sent when the value is neither on nor off, or when the sender lacks
							// that value's permission. It still returns true, so the server's own
							// usage text is not shown.
							sender.sendMessage(ChatColor.GREEN
									+ "/stopproxy protection [ON/OFF] - Enable or Disable protection");

							return true;
						}
						// The subcommand is handled here even though no change was made.
						return true;
					}
					// Modifica Api Mode
					else if (args[0].equalsIgnoreCase("apimode")
							&& player
									.hasPermission(new Permission(
											"stopproxy.apimode"))) {
						if (args != null) {
							if ((args[1].equalsIgnoreCase("on")) && (player
									.hasPermission(new Permission(
											"stopproxy.apimode.on")))) {
								// The api-mode value chooses which pair of services onLogin
								// queries.
								getConfig().set("api-mode", "true");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Apimode: "
										+ ChatColor.GREEN + "Enabled!");
								getLogger().info("Apimode enabled by"+player.getName());

								return true;
							} else if ((args[1].equalsIgnoreCase("off"))
									&& (player
											.hasPermission(new Permission(
													"stopproxy.apimode.off")))) {
								getConfig().set("api-mode", "false");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Apimode: "
										+ ChatColor.DARK_RED + "Disabled!");
								getLogger().info("Apimode disabled by"+player.getName());

								return true;
							}

							sender.sendMessage(ChatColor.GREEN
									+ "/stopproxy apimode [ON/OFF] - Change API MODE");

							return true;

						}
						return true;
					}

					// Modifica Manutenzione
					else if (args[0].equalsIgnoreCase("maintenance")
							&& player
									.hasPermission(new Permission(
											"stopproxy.maintenance"))) {
						if (args != null) {
							if ((args[1].equalsIgnoreCase("on")) && (player
									.hasPermission(new Permission(
											"stopproxy.maintenance.on")))) {
								// With maintenance "true", onLogin kicks anyone without
								// "stopproxy.maintenance.bypass", whatever the protection setting.
								getConfig().set("maintenance", "true");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Maintenance Mode: "
										+ ChatColor.GREEN + "Enabled!");
								getLogger().info("Maintenance mode enabled by"+player.getName());

								return true;
							} else if ((args[1].equalsIgnoreCase("off"))
									&& (player
											.hasPermission(new Permission(
													"stopproxy.maintenance.off")))) {
								getConfig().set("maintenance", "false");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Maintenance Mode: "
										+ ChatColor.GREEN + "Disabled!");
								getLogger().info("Maintenance mode disabled by"+player.getName());

								return true;
							}
							sender.sendMessage(ChatColor.GREEN
									+ "/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");

							return true;
						}
						return true;
					} else if (args[0].equalsIgnoreCase("notify")
							&& player
									.hasPermission(new Permission(
											"stopproxy.notify"))) {
						if (args != null) {
							if ((args[1].equalsIgnoreCase("on")) && (player
									.hasPermission(new Permission(
											"stopproxy.notify.on")))) {
								// notify-op gates the notifications in API mode and some of those
								// in the other mode.
								getConfig().set("notify-op", "true");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Notifications : "
										+ ChatColor.GREEN + "Enabled!");
								getLogger().info("Notifications enabled by"+player.getName());

								return true;
							} else if ((args[1].equalsIgnoreCase("off"))
									&& (player
											.hasPermission(new Permission(
													"stopproxy.notify.off")))) {
								getConfig().set("notify-op", "false");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Notifications : "
										+ ChatColor.GREEN + "Disabled!");
								getLogger().info("Notifications disabled by"+player.getName());

								return true;
							}
							sender.sendMessage(ChatColor.GREEN
									+ "/stopproxy notify [ON/OFF] - Enable or Disable notifications");

							return true;
						}
						return true;

					} else if (args[0].equalsIgnoreCase("autoban")
							&& player
									.hasPermission(new Permission(
											"stopproxy.autoban"))) {
						if (args != null) {
							if ((args[1].equalsIgnoreCase("on")) && (player
									.hasPermission(new Permission(
											"stopproxy.autoban.on")))) {
								// autoban-mode is read only after a player has been detected and
								// kicked.
								getConfig().set("autoban-mode", "true");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Autoban Mode: "
										+ ChatColor.GREEN + "Enabled!");
								getLogger().info("Autoban mode enabled by"+player.getName());

								return true;
							} else if ((args[1].equalsIgnoreCase("off"))
									&& (player
											.hasPermission(new Permission(
													"stopproxy.autoban.off")))) {
								getConfig().set("autoban-mode", "false");
								saveConfig();
								player.sendMessage(ChatColor.GOLD
										+ "[StopProxy] Autoban Mode: "
										+ ChatColor.GREEN + "Disabled!");
								getLogger().info("Autoban mode disabled by"+player.getName());

								return true;
							}
							sender.sendMessage(ChatColor.GREEN
									+ "/stopproxy autoban [ON/OFF] - Enable or Disable autoban");

							return true;
						}
						return true;
					}

				}
			}
		}
		// Reached when the first block did not return, for example when args has one element, an
		// unknown subcommand, or a missing permission.
		if (cmd.getName().equalsIgnoreCase("stopproxy")) {
			if (player
					.hasPermission(new Permission("stopproxy.*"))) {
				// Unlike the toggles, these subcommand names are compared case-sensitively.
				if (args.length > 0 && args[0].equals("getconfig")
						&& player
								.hasPermission(new Permission(
										"stopproxy.getconfig"))) {

					sender.sendMessage(ChatColor.GOLD
							+ "-----------STOPPROXY V1.1.2----------------");
					sender.sendMessage(ChatColor.GOLD + "Protection: "
							+ ChatColor.GREEN
							+ config.getString("protection"));
					sender.sendMessage(ChatColor.GOLD + "Maintenance: "
							+ ChatColor.GREEN
							+ config.getString("maintenance"));
					sender.sendMessage(ChatColor.GOLD + "Api-Mode: "
							+ ChatColor.GREEN
							+ config.getString("api-mode"));
					sender.sendMessage(ChatColor.GOLD + "Autoban-Mode: "
							+ ChatColor.GREEN
							+ config.getString("autoban-mode"));
					sender.sendMessage(ChatColor.GOLD + "Notify-op: "
							+ ChatColor.GREEN
							+ config.getString("notify-op"));
					sender.sendMessage(ChatColor.GOLD
							+ "------------------------------------------");

					return true;
				} else if (args.length > 0 && args[0].equals("help")
						&& player
								.hasPermission(new Permission("stopproxy.help"))) {
					sender.sendMessage(ChatColor.GOLD
							+ "-----------STOPPROXY V1.1.2--------------");
					sender.sendMessage(ChatColor.GOLD + "by ExampleDev");
					sender.sendMessage(ChatColor.GREEN + "Commands:");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy protection [ON/OFF] - Enable or Disable protection");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy notify [ON/OFF] - Enable or Disable notifications");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy apimode [ON/OFF] - Change API MODE");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxyreload - Reload plugin");
					sender.sendMessage(ChatColor.GOLD
							+ "-----------------------------------------");

					return true;
				} else if (args.length > 0 && args[0].equals("reload")
						&& player
								.hasPermission(new Permission(
										"stopproxy.reload"))) {

					// reloadConfig replaces the object that getConfig() returns, so the field is
					// reassigned. Otherwise onLogin would keep reading the old values.
					reloadConfig();
					config = getConfig();

					// Messaggio
					player.sendMessage(ChatColor.GOLD + "[StopProxy] "
							+ ChatColor.GREEN + "Config reloaded!");

					return true;

				} else {
					// Any other argument, including none at all, shows this command list.
					sender.sendMessage(ChatColor.GOLD
							+ "-----------STOPPROXY V1.1.2--------------");
					sender.sendMessage(ChatColor.GOLD + "by ExampleDev");
					sender.sendMessage(ChatColor.GREEN + "Commands:");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy protection [ON/OFF] - Enable or Disable protection");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy notify [ON/OFF] - Enable or Disable notifications");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxy apimode [ON/OFF] - Change API MODE");
					sender.sendMessage(ChatColor.GREEN
							+ "/stopproxyreload - Reload plugin");
					sender.sendMessage(ChatColor.GOLD
							+ "-----------------------------------------");

					return true;
				}
			}
		}
		// Reloads exactly like "/stopproxy reload", but needs only the "stopproxy.reload"
		// permission.
		if (cmd.getName().equalsIgnoreCase("stopproxyreload")
				&& player
						.hasPermission(new Permission("stopproxy.reload"))) {

			reloadConfig();
			config = getConfig();

			// Messaggio
			player.sendMessage(ChatColor.GOLD + "[StopProxy] "
					+ ChatColor.GREEN + "Config reloaded!");

			return true;

		} else {
			// Returning false makes the server show the command's usage text.
			return false;
		}
	}
}
