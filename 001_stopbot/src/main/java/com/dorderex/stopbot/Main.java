/*
 * Decides whether each login is let in, using a maintenance lock and outside lookups that flag an
 * address as a proxy; it also shows a join welcome and an op-only update notice. onEnable fills in
 * config defaults, registers this class as its own listener and fetches a remote text once to set
 * the shared update flag, which onPlayerJoin reads later. On every login, onPlayerLogin reads
 * string flags ("true"/"false") from config, fetches a country page, then queries either one API
 * or two blacklist pages, and may disallow, log, ban and notify. onCommand rewrites those same
 * keys and saves them at once, so the next login sees the change; logBlockedIp appends flagged
 * addresses to a file.
 */
package com.dorderex.stopbot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

//ver 1.1.4
public class Main extends JavaPlugin implements Listener{
	/**
	 * Shared handle to the plugin configuration, read on every event and command. It is assigned
	 * in onEnable and reassigned after each reloadConfig, because reloading builds a new
	 * configuration object and this field would otherwise keep the old values.
	 */
	FileConfiguration config;
	String api2 = "http://winmxunlimited.net/api/proxydetection/v1/query/?ip=";
	/**
	 * Update flag: stays "none" unless onEnable finds that the remote text lacks the current
	 * version, in which case it becomes "new". onEnable and onPlayerJoin both read it.
	 */
	String update = "none";
	
	@Override
	public void onEnable(){
		
		/***********
		**METRICS**
		***********/
		try {
		    // Any IOException from building or starting Metrics is only printed, and enabling goes
		    // on.
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		    // Printed whenever start returns without an exception.
		    System.out.println("[Metrics] Statistics sent successfully!");
		} catch (IOException e) {
		   System.out.println("Error Submitting stats!");
		}
		
		/**********
		**CONFIG**
		**********/
		config = this.getConfig();
		// copyDefaults merges the bundled default values into the loaded config, and saveConfig
		// writes them back, so the keys the handlers read exist in the file. A key that is still
		// missing makes getString return null, and then none of the "true"/"false" comparisons
		// below match.
		config.options().copyDefaults(true);
		saveConfig();
		
		
		/************
		**LISTENERS**
		************/
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		
		/**********************
		**PRINT USEFULL INFOS**
		**********************/
		this.getLogger().info("###################################");
		this.getLogger().info("");
		this.getLogger().info("StopProxy By ExampleDev Enabled!");
		this.getLogger().info("Version: 1.1.4");
		this.getLogger().info("");
		this.getLogger().info("###################################");
		
		
		/*****************
		**Update Checker**
		*****************/
		final String upd = "https://updates.example/stopproxy/updateaw.txt";
		// Runs on the enabling thread, so the 5-second connect and read timeouts cap how long
		// startup can wait. A failure only prints a stack trace and leaves update as "none".
		try {
			final URLConnection connection = new URL(upd).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// The Scanner reads the response stream directly; closing it at the end also closes
			// that stream.
			final Scanner updt = new Scanner(connection.getInputStream());
			// findInLine searches only up to the first line separator and treats its argument as a
			// regex, so each dot matches any character. A first line of "1.1.5" returns null and
			// sets "new"; a first line of "1.1.4" leaves the flag unchanged.
			if(updt.findInLine("1.1.4") == null){
				update = "new";
			}
			updt.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The download banner appears in the console only after the check above has set the flag.
		if(update == "new"){
			this.getLogger().info("");
			this.getLogger().info("");
			this.getLogger().info("Is available a new update !");
			this.getLogger().info("You can download it here:");
			this.getLogger().info("");
			this.getLogger().info("http://www.spigotmc.org/resources/stopproxy.5183/");
			this.getLogger().info("or");
			this.getLogger().info("http://dev.bukkit.org/bukkit-plugins/stopproxy/");
			this.getLogger().info("");
			this.getLogger().info("");
		}
	}
	
	/**
	 * Only logs a banner; no state is cleared and no connection is closed here.
	 */
	@Override
	public void onDisable(){
		this.getLogger().info("###################################");
		this.getLogger().info("");
		this.getLogger().info("StopProxy By ExampleDev Disabled!");
		this.getLogger().info("Version: 1.1.4");
		this.getLogger().info("");
		this.getLogger().info("###################################");
	}
	/*******************************
	**PLAYER LISTENERS, BLOCK CHEK**
	*******************************/
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent e){
	// Runs after the login handler has already allowed the player in.
	final Player p = e.getPlayer();
			// Sent only when the key holds exactly "true"; any other value, including a missing
			// key, skips the welcome.
			if("true".equals(config.getString("welcomemsg"))){
				p.sendMessage("");
				p.sendMessage(ChatColor.GOLD + "--------------------------------------");
				p.sendMessage(ChatColor.GREEN + "  This server is protected by" + ChatColor.GOLD + " [StopProxy] ");
				p.sendMessage(ChatColor.GREEN + "  Developed by" + ChatColor.GOLD + " ExampleDev ");
				p.sendMessage(ChatColor.GOLD + "--------------------------------------");
				p.sendMessage("");
			}
			// Looks the joining player up again by name and shows the update notice only to ops,
			// and only while the flag set in onEnable is "new".
			if(Bukkit.getServer().getPlayer(p.getName()).isOp() && update == "new"){
				p.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "A new Version of StopProxy is available!");
				p.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "You can download it here: ");
				p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "http://www.spigotmc.org/resources/stopproxy.5183/");
				p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "http://dev.bukkit.org/bukkit-plugins/stopproxy/");	
			}
	}
	/**
	 * LOWEST priority makes Bukkit call this handler before other listeners of the same event, so
	 * they already see any disallow it sets.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerLogin(PlayerLoginEvent e) {
		final Player player = e.getPlayer();
		// Textual form of the address. It is reused for the lookup URLs, the log lines, the
		// blocked-address file and the IP ban.
		final String playerip = e.getAddress().getHostAddress();
		// With "true" the country lookup and the checks below run. With "false" only the
		// maintenance check in the else branch runs. Any other value lets everyone in without
		// checks.
		if ("true".equals(config.getString("protection"))) {
		try {
			// The country page is fetched before the maintenance test, so it is requested even for
			// players who will be kicked for maintenance.
			final String webPage3 = "http://www.geoip.co.uk/?IP="+e.getAddress().getHostAddress()+"&send=LOOK+UP";
			final URL url3 = new URL(webPage3);
		    StringBuffer sb3 = new StringBuffer();
		    try {
		    URLConnection urlConnection3 = url3.openConnection();
		    // Each connection in this handler gets 5-second connect and read timeouts. They bound
		    // how long a single lookup can hold up this login.
		    urlConnection3.setConnectTimeout(5000);
		    urlConnection3.setReadTimeout(5000);
		    InputStream is3 = urlConnection3.getInputStream();
		    InputStreamReader isr3 = new InputStreamReader(is3);

		    int numCharsRead3;
		    char[] charArray3 = new char[1024];
		    // read returns -1 at end of stream, which ends the loop. Only the characters actually
		    // read are appended.
		    while ((numCharsRead3 = isr3.read(charArray3)) > 0) {
		    	sb3.append(charArray3, 0, numCharsRead3);
		    }
		    isr3.close();
		    } catch (IOException e1) {
		    	e1.printStackTrace();
		    }
		    final String text3 = sb3.toString();
		    // Exact markup the page must contain for the player to skip the proxy checks. With
		    // whitecountry "IT" it is "<li>Country code: <span>IT</span></li>", and the match is
		    // case-sensitive.
		    final String word3 = "<li>Country code: <span>"+config.getString("whitecountry")+"</span></li>";
		    /*****************
			**MAINTENANCE SC**
			*****************/
			if("true".equals(config.getString("maintenance")) && !(player.hasPermission(new Permission("stopproxy.maintenance.bypass")))){
				e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
				e.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Maintenance in progress.");
				return;
	        }
			// Proxy checks need maintenance to be exactly "false" and the country marker to be
			// absent. A player who bypasses an active maintenance lock therefore gets no proxy
			// check either.
			if("false".equals(config.getString("maintenance")) && !(text3.contains(word3))){
					/**********************
					**APIMODE CODE CHECKS**
					**********************/
					if("true".equals(config.getString("api-mode"))){
				      // Holders of stopproxy.check.bypass are admitted without any lookup.
				      if(!(e.getPlayer().hasPermission("stopproxy.check.bypass"))){
				        try {
				        	final String url2 = api2+e.getAddress().getHostAddress();
							final URLConnection connection2 = new URL(url2).openConnection();
							connection2.setConnectTimeout(5000);
							connection2.setReadTimeout(5000);
							final Scanner scanner2 = new Scanner(connection2.getInputStream());
							// Only the first line of the API response is searched. Finding the
							// literal "Public" there marks the address as a proxy.
							if (!(scanner2.findInLine("Public") ==null)){
								this.getLogger().info(player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
			            		// The player is refused first; the file log and the ban then
			            		// follow, each behind its own flag.
			            		e.disallow(PlayerLoginEvent.Result.KICK_OTHER, "Proxy detected by StopProxy!");
			            		if("true".equals(config.getString("ip_blocked_logs"))){
			            			// Appends the address as one new line in ip_blocked.txt.
			            			logBlockedIp(playerip);
			            		}
			            		if("true".equals(config.getString("autoban-mode"))){
			            			// The address goes onto the server's IP ban list, so later
			            			// logins from it are refused even if this plugin is turned
			            			// off.
			            			this.getServer().banIP(e.getAddress().getHostAddress());
			            		}
				            		// Goes through every online player. notify-op is tested inside
				            		// the loop, and only holders of stopproxy.notify.noproxy
				            		// receive the message.
				            		for(Player p : Bukkit.getOnlinePlayers()){
					            		if("true".equals(config.getString("notify-op"))){
					            			if(p.hasPermission("stopproxy.notify.noproxy")){
								            	p.sendMessage(ChatColor.RED.toString() + player.getName() + " (" + playerip + ") "  + "tried to join using proxy!");
								            }
					            		}
									}
				            	this.getLogger().info(player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
							}else{
								// The same notify rules apply when the address is not flagged,
								// with a green message instead.
								for(Player p : Bukkit.getOnlinePlayers()){
				            		if("true".equals(config.getString("notify-op"))){
				            			if(p.hasPermission("stopproxy.notify.noproxy")){
						            		p.sendMessage(ChatColor.GREEN.toString() + player.getName() + " (" + playerip + ") "  + "doesn't use proxy!");
						            	}
				            		}
				            	}
				            	this.getLogger().info(player.getName() + " (" + playerip + ")"  + " doesn't use proxy!");
				        	}
							scanner2.close();
							
							// Ends the handler after a completed query. Without a completed query,
							// the catch blocks below only print, and the login stays allowed.
							return;
				        } catch (MalformedURLException e1) {
						e1.printStackTrace();
				        } catch (IOException e1) {
							e1.printStackTrace();
						}
				      }
					}else if("false".equals(config.getString("api-mode"))){
						if(!(e.getPlayer().hasPermission("stopproxy.check.bypass"))){
		        		try {
		            		// Both pages are read fully before any decision. An IOException from
		            		// either one skips the whole decision, and the player gets in.
		            		final String webPage = "http://www.ipvoid.com/scan/"+e.getAddress().getHostAddress();
		            		final URL url = new URL(webPage);
		        	        URLConnection urlConnection = url.openConnection();
		        	        urlConnection.setConnectTimeout(5000);
		        	        urlConnection.setReadTimeout(5000);
		        	        InputStream is = urlConnection.getInputStream();
		        	        InputStreamReader isr = new InputStreamReader(is);

		        	        int numCharsRead;
		        	        char[] charArray = new char[1024];
		        	        StringBuffer sb = new StringBuffer();
		        	        while ((numCharsRead = isr.read(charArray)) > 0) {
		        	          sb.append(charArray, 0, numCharsRead);
		        	        }
		        	        isr.close();
		        	        		       
		        	        final String webPage2 = "http://www.stopforumspam.com/api?ip="+e.getAddress().getHostAddress();
		        	        final URL url2 = new URL(webPage2);
			        	    URLConnection urlConnection2 = url2.openConnection();
			        	    urlConnection2.setConnectTimeout(5000);
			        	    urlConnection2.setReadTimeout(5000);
			        	    InputStream is2 = urlConnection2.getInputStream();
			        	    InputStreamReader isr2 = new InputStreamReader(is2);

			        	    int numCharsRead2;
			        	    char[] charArray2 = new char[1024];
			        	    StringBuffer sb2 = new StringBuffer();
			        	    // Body of the first page; it is kept separate from the second
			        	    // response, which is read into sb2 below.
			        	    final String text = sb.toString();
			        	    
			        	    while ((numCharsRead2 = isr2.read(charArray2)) > 0) {
			        	    	sb2.append(charArray2, 0, numCharsRead2);
			        	    }
			        	    isr2.close();
			        	    final String text2 = sb2.toString();
			        	    // The second response counts as a hit when it contains this exact
			        	    // marker.
			        	    final String word2 = "<appears>yes</appears>";
			        	    final Boolean blackls2 = text2.contains(word2);
	
			        	    // The first page counts as a hit when it contains this word in
			        	    // capitals; the match is case-sensitive.
			        	    final String word = "BLACKLISTED";
			        	    final Boolean blackls = text.contains(word);
			        	    // One hit from either source is enough. For example, a first page
			        	    // without "BLACKLISTED" plus a second response with
			        	    // "<appears>yes</appears>" still blocks the player.
			        	    if (blackls || blackls2) {
			        	    	this.getLogger().info(player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
				            	for(Player p : Bukkit.getOnlinePlayers()){
				            		if("true".equals(config.getString("notify-op"))){
				            			if(p.hasPermission("stopproxy.notify.noproxy")){
						            		p.sendMessage(ChatColor.RED.toString() + player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
						            	}
				            		}
				            	}
				            	// Refusal, file log and ban follow the same rules as in API mode.
				            	e.disallow(PlayerLoginEvent.Result.KICK_OTHER, "Proxy detected by StopProxy!");
				            	if("true".equals(config.getString("ip_blocked_logs"))){
				            		logBlockedIp(playerip);
				            	}
				            	if("true".equals(config.getString("autoban-mode"))){
					            	this.getServer().banIP(e.getAddress().getHostAddress());
					            }
			            }else{
			            	// The "doesn't use proxy" notice is sent under the same per-player
			            	// notify and permission rules.
			            	for(Player p : Bukkit.getOnlinePlayers()){
			            		if("true".equals(config.getString("notify-op"))){
			            			if(p.hasPermission("stopproxy.notify.noproxy")){
					            		p.sendMessage(ChatColor.GREEN.toString() + player.getName() + " (" + playerip + ") "  + "doesn't use proxy!");
					            	}
			            		}
			            	}
			            	this.getLogger().info(player.getName() + " (" + playerip  + ")"  + " doesn't use proxy!");
			            }
		        	} catch (MalformedURLException e1) {

		        		e1.printStackTrace();
		        	}
		        	catch (IOException e1) {
		        		e1.printStackTrace();
					}
		        }
					}
			} } catch (MalformedURLException e1) {

        		// This outer catch only handles a malformed country URL. It also leaves the login
        		// allowed.
        		e1.printStackTrace();
        	}
		}else{
			// With protection off, the maintenance lock still applies: players without the bypass
			// permission are refused.
			if("false".equals(config.getString("protection"))){
		/*****************
		**MAINTENANCE SC**
		*****************/
				if("true".equals(config.getString("maintenance")) && !(player.hasPermission(new Permission("stopproxy.maintenance.bypass")))){
					e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
					e.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Maintenance in progress.");
		        }	
			}	
		}
	
	}
	
	/***********************
	**PLUGIN COMMANDS CODE**
	***********************/
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
			// Players take this branch, and every one of its paths returns. Any other sender, such
			// as the console, goes to the permission-free block further down.
			Player player = null;
			if (sender instanceof Player) {
				player = (Player) sender;
			// A wrong command name or a missing "stopproxy" permission leads to the not-allowed
			// banner in the else branch.
			if(cmd.getName().equalsIgnoreCase("stopproxy") && (player.hasPermission(new Permission("stopproxy")))){
			
			if(args.length == 0){
				sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY V1.1.4--------------");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleDev");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
			}else if (args.length > 1) {
				//PROTECTION COMMANDS
				if(args[0].equalsIgnoreCase("protection") && player.hasPermission(new Permission("stopproxy.protection"))){
					// Values are stored as the strings "true"/"false", because the handlers
					// compare the text rather than a boolean. saveConfig writes the change to disk
					// at once.
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.protection.on"))){
						getConfig().set("protection", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Protection: " + ChatColor.GREEN + "Enabled!");
						getLogger().info("Protection enabled by " + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.protection.off"))){
						getConfig().set("protection", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Protection: " + ChatColor.DARK_RED + "Disabled!");
						getLogger().info("Protection disabled by " + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy protection [ON/OFF] - Enable or Disable protection");
					return true;
					}
					//APIMODE 
				}else if(args[0].equalsIgnoreCase("apimode") && player.hasPermission(new Permission("stopproxy.apimode"))){
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.apimode.on"))){
						getConfig().set("api-mode", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Apimode: " + ChatColor.GREEN + "Enabled!");
						getLogger().info("Apimode enabled by " + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.apimode.off"))){
						getConfig().set("api-mode", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Apimode: " + ChatColor.DARK_RED + "Disabled!");
						getLogger().info("Apimode disabled by " + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy apimode [ON/OFF] - Change API MODE");
					return true;
					}
					//END APIMODE SETTINGS
					//MAINTENANCE COMMANDS
				}else if(args[0].equalsIgnoreCase("maintenance") && player.hasPermission(new Permission("stopproxy.maintenance"))){
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.maintenance.on"))){
						getConfig().set("maintenance", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Maintenance Mode: " + ChatColor.GREEN + "Enabled!");
						getLogger().info("Maintenance mode enabled by " + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.maintenance.off"))){
						getConfig().set("maintenance", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Maintenance Mode: " + ChatColor.DARK_RED + "Disabled!");
						getLogger().info("Maintenance mode disabled by " + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
					return true;
					}
					//END MAINTENANCE COMMANDS
				}else if(args[0].equalsIgnoreCase("notify") && player.hasPermission(new Permission("stopproxy.notify"))){
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.notify.on"))){
						getConfig().set("notify-op", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Notifications : " + ChatColor.GREEN + "Enabled!");
						getLogger().info("Notifications enabled by " + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.notify.off"))){
						getConfig().set("notify-op", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Notifications : " + ChatColor.DARK_RED + "Disabled!");
						getLogger().info("Notifications disabled by " + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy notify [ON/OFF] - Enable or Disable notifications");
					return true;
					}
					//END NOTIFY COMMANDS
				}else if(args[0].equalsIgnoreCase("autoban") && player.hasPermission(new Permission("stopproxy.autoban"))){
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.autoban.on"))){
						getConfig().set("autoban-mode", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Autoban Mode: " + ChatColor.GREEN + "Enabled!");
						getLogger().info("Autoban mode enabled by " + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.autoban.off"))){
						getConfig().set("autoban-mode", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Autoban Mode: " + ChatColor.DARK_RED + "Disabled!");
						getLogger().info("Autoban mode disabled by " + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
					return true;
					}
				//END AUTOBAN-MODE COMMANDS
				//SET COMMANDS SHORTCUT
				}else if(args[0].equalsIgnoreCase("set") && player.hasPermission(new Permission("stopproxy.sety"))){
					// Needs a third argument, which is stored exactly as typed. Because the login
					// handler matches it literally against page markup, "it" and "IT" are
					// different values.
					if(args[1].equalsIgnoreCase("whitecountry") && args.length > 2 && player.hasPermission(new Permission("stopproxy.whitecounty.set"))){
						final String whiteCountry = args[2];
						
						getConfig().set("whitecountry", whiteCountry);
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] WhiteCountry set to: " + ChatColor.GREEN + whiteCountry);
						// Reads the new value back through the config field, which is the same
						// object getConfig returned unless a reload has happened since.
						getLogger().info("WhiteCountry set to " + config.getString("whitecountry") + " by" + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy set whitecountry [COUNTRY(IT)] - For bypass proxy check from specific country");
					return true;
					}	
					//END SET COMMAND SHORTCUT
				}else if(args[0].equalsIgnoreCase("welcomemsg") && player.hasPermission(new Permission("stopproxy.welcomemsg"))){
					if(args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.welcomemsg.on"))){
						getConfig().set("welcomemsg", "true");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Welcome message: " + ChatColor.GREEN + "Enabled :D");
						getLogger().info("Welcome message enabled by" + player.getName());
						return true;
					}if(args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.welcomemsg.off"))){
						getConfig().set("welcomemsg", "false");
						saveConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] Welcome message: " + ChatColor.DARK_RED + "Disabled :(");
						getLogger().info("Welcome message disabled by" + player.getName());
						return true;
					}else{	
					sender.sendMessage(ChatColor.GREEN + "/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
					return true;
					}
					//END WELCOMEMSG COMMAND SHORTCUT
				}
			}else if(cmd.getName().equalsIgnoreCase("stopproxy") && (player.hasPermission(new Permission("stopproxy.admin")))){
				if(args[0].equals("getconfig") && player.hasPermission(new Permission("stopproxy.getconfig"))) {
					sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY V1.1.4----------------");
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GOLD + "Protection: " + ChatColor.GREEN + config.getString("protection"));
					sender.sendMessage(ChatColor.GOLD + "Maintenance: " + ChatColor.GREEN + config.getString("maintenance"));
					sender.sendMessage(ChatColor.GOLD + "Api-Mode: " + ChatColor.GREEN + config.getString("api-mode"));
					sender.sendMessage(ChatColor.GOLD + "Autoban-Mode: " + ChatColor.GREEN + config.getString("autoban-mode"));
					sender.sendMessage(ChatColor.GOLD + "Notify-op: " + ChatColor.GREEN + config.getString("notify-op"));
					sender.sendMessage(ChatColor.GOLD + "WhiteCountry: " + ChatColor.GREEN + config.getString("whitecountry"));
					sender.sendMessage(ChatColor.GOLD + "WelcomeMSG: " + ChatColor.GREEN + config.getString("welcomemsg"));
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
					return true;
					}else if(args[0].equals("help") && player.hasPermission(new Permission("stopproxy.help"))){
					sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY V1.1.4--------------");
					sender.sendMessage(ChatColor.GOLD + "by ExampleDev");
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy protection [ON/OFF] - Enable or Disable protection");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy notify [ON/OFF] - Enable or Disable notifications");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy apimode [ON/OFF] - Change API MODE");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy set whitecountry [COUNTRY(IT)] - For bypass proxy check from specific country");
					sender.sendMessage(ChatColor.GREEN + "/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
					sender.sendMessage(ChatColor.GREEN + "/stopproxyreload - Reload plugin");
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
					return true;
					}else if(args[0].equals("reload") && player.hasPermission(new Permission("stopproxy.reload"))){
						// Re-reads the file from disk and repoints the field so the event handlers
						// use the new values.
						this.reloadConfig();
						config = this.getConfig();
						player.sendMessage(ChatColor.GOLD + "[StopProxy] " + ChatColor.GREEN + "Config reloaded!");
						return true;
					}else{
						//If return false show usage of command in plugin.yml
						return false;
					}
			}
			}else{
				// Shown for a wrong command name or a missing base permission. It returns true, so
				// no usage text is added.
				sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY V1.1.4--------------");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.RED + "You are not allowed to use this command!");
				sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleDev");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
				return true;
			}
			// Reached with no arguments (after the banner), with an unknown two-word subcommand,
			// or with one word but no admin permission. Bukkit then shows the usage text.
			return false;
		}
			
		//CONSOLE PART OF COMMANDS :D 
		if(cmd.getName().equalsIgnoreCase("stopproxy")){
			if(args.length == 0){
				sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY V1.1.4--------------");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleDev");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
				// Returns false after the banner, so the server prints the usage text as well.
				return false;
			}else if (args.length > 1) {
				if(args[0].equalsIgnoreCase("protection")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("protection", "true");
						saveConfig();
						getLogger().info("Protection enabled by console");
						return true;
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("protection", "false");
						saveConfig();
						getLogger().info("Protection disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy protection [ON/OFF] - Enable or Disable protection");
					return true;
					}
				}else if(args[0].equalsIgnoreCase("apimode")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("api-mode", "true");
						saveConfig();
						getLogger().info("Apimode enabled by console");
						return true;
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("api-mode", "false");
						saveConfig();
						getLogger().info("Apimode disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy apimode [ON/OFF] - Change API MODE");
					return true;
					}
				}else if(args[0].equalsIgnoreCase("maintenance")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("maintenance", "true");
						saveConfig();
						getLogger().info("Maintenance mode enabled by console");
						return true;	
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("maintenance", "false");
						saveConfig();
						getLogger().info("Maintenance mode disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
					return true;
					}
				}else if(args[0].equalsIgnoreCase("notify")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("notify-op", "true");
						saveConfig();
						getLogger().info("Notifications enabled by console");
						return true;
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("notify-op", "false");
						saveConfig();
						getLogger().info("Notifications disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy notify [ON/OFF] - Enable or Disable notifications");
					return true;
					}
				}else if(args[0].equalsIgnoreCase("autoban")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("autoban-mode", "true");
						saveConfig();
						// Only this console toggle also sends a confirmation to the sender.
						sender.sendMessage("[StopProxy] Autoban Mode: Enabled!");
						getLogger().info("Autoban mode enabled by console");
						return true;
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("autoban-mode", "false");
						saveConfig();
						getLogger().info("Autoban mode disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
					return true;
					}	
				//END AUTOBAN-MODE COMMANDS	
				}else if(args[0].equalsIgnoreCase("set")){
					if(args[1].equalsIgnoreCase("whitecountry") && args.length > 2){
						final String whiteCountry = args[2];
						
						getConfig().set("whitecountry", whiteCountry);
						saveConfig();
						getLogger().info("WhiteCountry set to " + config.getString("whitecountry") + " by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy set whitecountry [COUNTRY(IT)] - For bypass proxy check from specific country");
					return true;
					}	
					//END SET COMMAND SHORTCUT
				}else if(args[0].equalsIgnoreCase("welcomemsg")){
					if(args[1].equalsIgnoreCase("on")){
						getConfig().set("welcomemsg", "true");
						saveConfig();
						getLogger().info("Welcome message enabled by console");
						return true;
					}if(args[1].equalsIgnoreCase("off")){
						getConfig().set("welcomemsg", "false");
						saveConfig();
						getLogger().info("Welcome message disabled by console");
						return true;
					}else{	
					sender.sendMessage("/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
					return true;
					}
					//END WELCOMEMSG COMMAND SHORTCUT
				}
			}
			
			// Reached with one argument, or with two or more whose first word matched no toggle.
			// "reload x" therefore falls through to here and reloads, while the player path would
			// return false.
			if(cmd.getName().equalsIgnoreCase("stopproxy")) {
				if(args[0].equals("getconfig")) {
				sender.sendMessage("-----------STOPPROXY V1.1.4----------------");
				sender.sendMessage("");
				sender.sendMessage("Protection: " + config.getString("protection"));
				sender.sendMessage("Maintenance: " + config.getString("maintenance"));
				sender.sendMessage("Api-Mode: " + config.getString("api-mode"));
				sender.sendMessage("Autoban-Mode: " + config.getString("autoban-mode"));
				sender.sendMessage("Notify-op: " + config.getString("notify-op"));
				sender.sendMessage("WhiteCountry: " + config.getString("whitecountry"));
				sender.sendMessage("WelcomeMSG: " + config.getString("welcomemsg"));
				sender.sendMessage("");
				sender.sendMessage("------------------------------------------");
				return true;
				}else if(args[0].equals("help")){
				sender.sendMessage("-----------STOPPROXY V1.1.4--------------");
				sender.sendMessage("by ExampleDev");
				sender.sendMessage("");
				sender.sendMessage("/stopproxy protection [ON/OFF] - Enable or Disable protection");
				sender.sendMessage("/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
				sender.sendMessage("/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
				sender.sendMessage("/stopproxy notify [ON/OFF] - Enable or Disable notifications");
				sender.sendMessage("/stopproxy apimode [ON/OFF] - Change API MODE");
				sender.sendMessage("/stopproxy set whitecountry [COUNTRY(IT)] - For bypass proxy check from specific country");
				sender.sendMessage("/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
				sender.sendMessage("/stopproxyreload - Reload plugin");
				sender.sendMessage("");
				sender.sendMessage("-----------------------------------------");
				return true;
				}else if(args[0].equals("reload")){
					this.reloadConfig();
					config = this.getConfig();
					sender.sendMessage("[StopProxy] Config reloaded!");
					return true;
				}else{
					// Unknown single words return false, so the usage text is shown.
					return false;
				}
			}
			return false; 
		}
		// Commands other than "stopproxy" are not handled here.
		return false;
	}
	
	/********************
	**ip_blocked method**
	********************/
	public void logBlockedIp(String message){
		// Called only from the login handler, with the blocked address. Each call opens the file,
		// writes one line and closes it again; an IOException is only printed.
		FileWriter fw = null;
		try {
			File dataFolder = this.getDataFolder();
			if(!dataFolder.exists()){
				// mkdir creates only the last directory level, which is enough when the plugins
				// folder already exists.
				dataFolder.mkdir();
			}
			File saveTo = new File(this.getDataFolder(), "ip_blocked.txt");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
			fw = new FileWriter(saveTo, true);

			PrintWriter pw = new PrintWriter(fw);
			pw.println(message);
			pw.flush();
			// Closing the PrintWriter also closes the FileWriter under it and releases the file.
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
