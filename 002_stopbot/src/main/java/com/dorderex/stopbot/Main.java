/*
 * Screens player logins for a Bukkit server. On load it fills in missing config keys, and on
 * enable it refuses to run unless the stored pluginVersion matches; only then does it optionally
 * start metrics and register itself as the event listener. Each login first passes a maintenance
 * gate. Then, unless protection is off or the player is exempt, the player's IP is sent to an HTTP
 * check service, and the text it returns decides whether the login is refused, admins are told and
 * the IP is banned. The /sproxy command sets the same keys and saves them at once, and every
 * handler reads the live config on each call, so changes apply from the next event.
 */
package com.dorderex.stopbot;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both plugin and listener: onEnable registers this same instance, so the handlers below
 * run only if the version check in onEnable passes.
 */
public class Main extends JavaPlugin implements Listener{


	/**
	 * addDefault never overwrites a value already in config.yml, and copyDefaults(true) merges in
	 * only the missing keys. Existing values, including an older pluginVersion, are therefore
	 * kept, which is what lets onEnable spot a stale file. Saving and then reloading writes the
	 * merged file to disk and reads it back.
	 */
	public void onLoad()
	{
		this.getConfig().addDefault("pluginVersion","1.9");
		this.getConfig().addDefault("metrics",true);
		this.getConfig().addDefault("protection", true);
		this.getConfig().addDefault("autoban-mode", false);
		this.getConfig().addDefault("maintenance", false);
		this.getConfig().addDefault("notify-op", true);
		this.getConfig().addDefault("welcomemsg", true);
		// Any value other than exactly "it" falls through to the English branches wherever the
		// language is compared.
		this.getConfig().addDefault("language", "en"); //it/en
		this.getConfig().options().copyDefaults(true); 
		this.saveConfig();
		this.reloadConfig();
	}
	@SuppressWarnings("deprecation")
	public void onEnable() {  
		
		// A file written by another release keeps its own pluginVersion, so a mismatch disables
		// the plugin before registerEvents is reached and no login or join is ever handled.
		if(!this.getConfig().getString("pluginVersion").equals("1.9")) {
	        this.getLogger().warning("OUTDATED CONFIG FILE DETECTED, PLEASE DELETE THE OLD ONE!");
	        Bukkit.getServer().getPluginManager().disablePlugin(this);
		}else {
		
			// A failure to start metrics is printed and swallowed, so an IOException here does not
			// stop the listener registration below.
			if(this.getConfig().getBoolean("metrics")) {
			try {
		        Metrics metrics = new Metrics(this);
		        metrics.start();
		        System.out.println("[Metrics] Statistics sent successfully!");
		    } catch (IOException e) {
		    	System.out.println("Error Submitting stats!");
		    }
			}

			
			// Without this registration neither the welcome message nor the proxy check would ever
			// run.
			Bukkit.getServer().getPluginManager().registerEvents(this, this);
			this.getLogger().info("#######################################################");
			this.getLogger().info("##                  StopProxy 1.9                    ##");
			this.getLogger().info("##                 By ExampleAuthor                  ##");
			this.getLogger().info("##                 Status: ENABLED                   ##");    
			this.getLogger().info("#######################################################");
			this.getLogger().info("##        Website: https://stopproxy.example/        ##");
			this.getLogger().info("#######################################################");
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void onDisable() {
			this.getLogger().info("#######################################################");
			this.getLogger().info("##                  StopProxy 1.9                    ##");    
			this.getLogger().info("##                 By ExampleAuthor                  ##");
			this.getLogger().info("##                 Status: DISABLED                  ##");    
			this.getLogger().info("#######################################################");
			this.getLogger().info("##        Website: https://stopproxy.example/        ##");    
			this.getLogger().info("#######################################################");
			Bukkit.getPluginManager().disablePlugin(this);
    }

	/**
	 * Join only fires for logins that were allowed, so a player refused in onPlayerLogin never
	 * sees this greeting. The welcomemsg key is read on each join, so toggling it takes effect for
	 * the next player.
	 */
	@EventHandler(priority =  EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player p = event.getPlayer();
		if(this.getConfig().getBoolean("welcomemsg")) {
		p.sendMessage("");
		p.sendMessage(ChatColor.GOLD + "--------------------------------------");
		p.sendMessage(ChatColor.GREEN + "  This server is protected by" + ChatColor.GOLD + " [StopProxy]");
		p.sendMessage("");
		p.sendMessage(ChatColor.GREEN + "  Developed by" + ChatColor.GOLD + " ExampleAuthor");
		p.sendMessage(ChatColor.GOLD + "--------------------------------------");
		p.sendMessage("");
		}
	}

	/**
	 * LOWEST priority makes this the first handler to see the login, so handlers at higher
	 * priorities can still change the result it sets.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerLogin(PlayerLoginEvent event) { 
			final Player player = event.getPlayer();
			// getHostAddress gives the textual address, for example 203.0.113.5. That same string
			// is used as the query value, in log and chat lines, and as the ban key.
			String playerip = event.getAddress().getHostAddress();
			
			// Maintenance is checked before protection and whatever its setting. During
			// maintenance only holders of stopproxy.maintenance.bypass get in, no lookup is made,
			// and the refusal uses KICK_OTHER rather than KICK_BANNED.
			if(this.getConfig().getBoolean("maintenance") && (!player.hasPermission(new Permission("stopproxy.maintenance.bypass")))) {
						if(this.getConfig().getString("language").equals("it")){
							event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Manutenzione in corso...");
						}else {
							event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Maintenance in progress...");
						}
			}else {
			// Protection off, a whitelisted player, or the stopproxy.nocheck permission each skips
			// the lookup and leaves the login allowed, so no admin notification is sent for such
			// players.
			if(!this.getConfig().getBoolean("protection") || player.isWhitelisted() || player.hasPermission(new Permission("stopproxy.nocheck"))) {
				return;
			}
			// A malformed URL, a timeout, an HTTP error or a read failure all land in the catch at
			// the end. An exception thrown before disallow is called leaves the login allowed.
			try {
			URL url = new URL("http://proxy-check.example/algo3.php?key=free&ip=" + playerip);
			
			String contents;
			URLConnection connection = url.openConnection();
			// The connect and the read each give up after 5000 ms and throw into the catch below.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// try-with-resources closes the reader even if reading fails. The whole response body
			// is read as UTF-8 into one string, and only substring tests are applied to it.
			try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), Charsets.UTF_8)) {
				contents = CharStreams.toString(reader);
			}
			
			// the check service marks proxy addresses with "si_pr"
			if(contents.contains("si_pr")) {
				if(this.getConfig().getString("language").equals("it")){
					Bukkit.getLogger().info(player.getName() + " (" + playerip + ") " + "ha provato ad entrare con un proxy!");
				}else {
					Bukkit.getLogger().info(player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
				}
                // Only online holders of stopproxy.admin are told, and only while notify-op is
                // true. The key is read again for each online player, but it gives the same answer
                // for all of them within one login.
                for(Player p: Bukkit.getOnlinePlayers()) {
                	if(this.getConfig().getBoolean("notify-op") && p.hasPermission("stopproxy.admin")){
                	if(this.getConfig().getString("language").equals("it")){
                	p.sendMessage(ChatColor.RED.toString() + player.getName() + " (" + playerip + ") " + "ha provato ad entrare con un proxy!");
                	}else{
                	p.sendMessage(ChatColor.RED.toString() + player.getName() + " (" + playerip + ") " + "tried to join using proxy!");
                	}
	                	}
                }
                // Both calls set KICK_BANNED. disallow also sets the kick message the client sees.
                // Without autoban this is only a refusal of this one attempt.
                event.setResult(PlayerLoginEvent.Result.KICK_BANNED);
				event.disallow(PlayerLoginEvent.Result.KICK_BANNED, ChatColor.RED + "Proxy or Bad IP detected by StopProxy!");
                // With autoban-mode on, the IP is also added to the server's IP ban list. The
                // player name itself is not banned.
                if(this.getConfig().getBoolean("autoban-mode")) {
                	Bukkit.getServer().banIP(playerip);
                }
            }  else {
            	// invalid_key disables the whole plugin, so no later login is checked until it is
            	// enabled again, while this login stays allowed. Any other response without the
            	// proxy marker counts as clean.
            	if(contents.contains("invalid_key")) {
            		this.getLogger().warning("INVALID KEY!");
            		Bukkit.getServer().getPluginManager().disablePlugin(this);
            	}else {

            		// Clean results reach admins and the log the same way hits do, only in green.
            		// Every login that reaches the lookup and gets a reply without invalid_key
            		// therefore produces one log line.
            		for(Player p: Bukkit.getOnlinePlayers()) {
            			if(this.getConfig().getBoolean("notify-op") && p.hasPermission("stopproxy.admin")){
                    	if(this.getConfig().getString("language").equals("it")){
            			p.sendMessage(ChatColor.GREEN.toString() + player.getName() + " (" + playerip + ") " + "non utilizza proxy!");
                    	}else {
                        p.sendMessage(ChatColor.GREEN.toString() + player.getName() + " (" + playerip + ") " + "doesn't use proxy!");
                    	}
	                	}
		            }
		            
            			if(this.getConfig().getString("language").equals("it")){
		            		Bukkit.getLogger().info(player.getName() + " (" + playerip + ") " + "non utilizza proxy!");
		           
            			}else {
	            			Bukkit.getLogger().info(player.getName() + " (" + playerip + ") " + "doesn't use proxy!");
	            		}
            	}
            }
		}catch(Exception e) {
           // The trace goes only to stderr; neither the player nor the admins get a message.
           e.printStackTrace();
		}
        }
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
			   	   
		if(cmd.getName().equalsIgnoreCase("sproxy") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		
		// Even the banner returns false, so Bukkit's usage text follows it.
		if (args.length == 0) {				
			sender.sendMessage(ChatColor.GOLD + "------------STOPPROXY v1.9----------------");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleAuthor");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
			return false;
		}else {	   
		// args[0] names the setting and args[1] gives its value, both matched case-insensitively.
		// Each accepted change is saved to disk at once and is read by the next login or join.
		if(args.length > 1) {
			
		if (args[0].equalsIgnoreCase("protection") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    if (args[1].equalsIgnoreCase("on")) {
		    	this.getConfig().set("protection", true);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Protection: " + ChatColor.GREEN + "Enabled!");
		        this.getLogger().info("Protection enabled");
		        return true;
		    }else if (args[1].equalsIgnoreCase("off")) {
		    	this.getConfig().set("protection", false);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Protection: " + ChatColor.RED + "Disabled!");
		        this.getLogger().info("Protection disabled");
		        return true;				        
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy protection [ON/OFF] - Enable or Disable protection");
		    	return false;
		    }
		}else if (args[0].equalsIgnoreCase("maintenance") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    if (args[1].equalsIgnoreCase("on")){
		    	this.getConfig().set("maintenance", true);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Maintenance Mode: " + ChatColor.GREEN + "Enabled!");
		        this.getLogger().info("Maintenance mode enabled");
		        return true;				       
		    }else if (args[1].equalsIgnoreCase("off")) {
		    	this.getConfig().set("maintenance", false);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Maintenance Mode: " + ChatColor.RED + "Disabled!");
		        this.getLogger().info("Maintenance mode disabled");
		        return true;				      
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy maintenance [ON/OFF] - Enable or Disable maintenance");
		    	return false;
		    }
		}else if (args[0].equalsIgnoreCase("notify") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    if (args[1].equalsIgnoreCase("on")) {
		    	this.getConfig().set("notify-op", true);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Notifications : " + ChatColor.GREEN + "Enabled!");
		        this.getLogger().info("Notifications enabled");
		        return true;				      
		    }else if (args[1].equalsIgnoreCase("off")) {
		    	this.getConfig().set("notify-op", false);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Notifications : " + ChatColor.RED + "Disabled!");
		        this.getLogger().info("Notifications disabled");
		        return true;				      
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy notify [ON/OFF] - Enable or Disable notifications");
		    	return false;
		    }
		}else if (args[0].equalsIgnoreCase("autoban") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    if (args[1].equalsIgnoreCase("on")) {
		    	this.getConfig().set("autoban-mode", true);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Autoban Mode: " + ChatColor.GREEN + "Enabled!");
		        this.getLogger().info("Autoban mode enabled");
		        return true;				      
		    }else if (args[1].equalsIgnoreCase("off")) {
		    	this.getConfig().set("autoban-mode", false);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Autoban Mode: " + ChatColor.RED + "Disabled!");
		        this.getLogger().info("Autoban mode disabled");
		        return true;				      
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy autoban [ON/OFF] - Enable or Disable autoban");
		    	return false;
		    }
		}else if (args[0].equalsIgnoreCase("welcomemsg") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    if (args[1].equalsIgnoreCase("on")) {
		    	this.getConfig().set("welcomemsg", true);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Welcome message: " + ChatColor.GREEN + "Enabled :D");
		        this.getLogger().info("Welcome message enabled");
		        return true;				      
		    }else if (args[1].equalsIgnoreCase("off")) {
		    	this.getConfig().set("welcomemsg", false);
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Welcome message: " + ChatColor.RED + "Disabled :(");
		        this.getLogger().info("Welcome message disabled");
		        return true;				      
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
		    	return false;
		    }
		}else if (args[0].equalsIgnoreCase("language") && sender.hasPermission(new Permission("stopproxy.admin"))) {
		    // Only it and en are accepted, and the stored value is always lowercase, which matches
		    // the exact equals("it") checks in the handlers. With "IT", for example,
		    // equalsIgnoreCase matches and "it" is stored.
		    if (args[1].equalsIgnoreCase("it")) {
		    	this.getConfig().set("language", "it");
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Lingua inpostata su: " + ChatColor.GREEN + "Italiano");
		        this.getLogger().info("Lingua impostata su italiano");
		        return true;				      
		    }else if (args[1].equalsIgnoreCase("en")) {
		    	this.getConfig().set("language", "en");
		    	this.saveConfig();
		        sender.sendMessage(ChatColor.GOLD + "[StopProxy] Language set to: " + ChatColor.GREEN + "English");
		        this.getLogger().info("Language set to English");
		        return true;				      
		    }else {
		    	sender.sendMessage(ChatColor.GREEN + "/sproxy language [it/en] - Change the language of StopProxy.");
		    	return false;
		    }
		}else{
			// Reached when the first argument names no known setting while two or more arguments
			// were given.
			if(sender.hasPermission(new Permission("stopproxy.admin"))) {
		    sender.sendMessage(ChatColor.GOLD + "[StopProxy] " + ChatColor.RED + "Invalid command!");
		    return false;
			}else {
			sender.sendMessage(ChatColor.GOLD + "----------------STOPPROXY------------------");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.RED + "You are not allowed to use this command!");
			sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleAuthor");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "-------------------------------------------");	
			return false;
			}
		}

		}else {

			// Exactly one argument reaches this branch. Names here are compared case-sensitively,
			// so getconfig works but GetConfig falls through to Invalid command.
			if(cmd.getName().equalsIgnoreCase("sproxy") && sender.hasPermission(new Permission("stopproxy.admin"))) {
            
		if (args[0].equals("getconfig") && sender.hasPermission(new Permission("stopproxy.admin"))) {
				sender.sendMessage(ChatColor.GOLD + "------------STOPPROXY v1.9-----------------");
				sender.sendMessage("");
				// Each flag is shown green when true and red when false, and language is printed
				// as stored.
				if(this.getConfig().getBoolean("protection")) {
					sender.sendMessage(ChatColor.GOLD + "Protection: " + ChatColor.GREEN + this.getConfig().getBoolean("protection"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "Protection: " + ChatColor.RED + this.getConfig().getBoolean("protection"));
				}
				if(this.getConfig().getBoolean("maintenance")) {
					sender.sendMessage(ChatColor.GOLD + "Maintenance: " + ChatColor.GREEN + this.getConfig().getBoolean("maintenance"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "Maintenance: " + ChatColor.RED + this.getConfig().getBoolean("maintenance"));
				}
				if(this.getConfig().getBoolean("autoban-mode")) {
					sender.sendMessage(ChatColor.GOLD + "Autoban-Mode: " + ChatColor.GREEN + this.getConfig().getBoolean("autoban-mode"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "Autoban-Mode: " + ChatColor.RED + this.getConfig().getBoolean("autoban-mode"));
				}
				if(this.getConfig().getBoolean("notify-op")) {
					sender.sendMessage(ChatColor.GOLD + "Notify-op: " + ChatColor.GREEN + this.getConfig().getBoolean("notify-op"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "Notify-op: " + ChatColor.RED + this.getConfig().getBoolean("notify-op"));
				} if(this.getConfig().getBoolean("welcomemsg")) {
					sender.sendMessage(ChatColor.GOLD + "WelcomeMSG: " + ChatColor.GREEN + this.getConfig().getBoolean("welcomemsg"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "WelcomeMSG: " + ChatColor.RED + this.getConfig().getBoolean("welcomemsg"));
				}
				if(this.getConfig().getBoolean("metrics")) {
					sender.sendMessage(ChatColor.GOLD + "Metrics: " + ChatColor.GREEN + this.getConfig().getBoolean("metrics"));
				}else {
					sender.sendMessage(ChatColor.GOLD + "Metrics: " + ChatColor.RED + this.getConfig().getBoolean("metrics"));
				}
				sender.sendMessage(ChatColor.GOLD + "Language: " + ChatColor.GREEN + this.getConfig().getString("language"));
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
				return true;
		        
		}else if(args[0].equals("help") && sender.hasPermission(new Permission("stopproxy.admin"))) {
			sender.sendMessage(ChatColor.GOLD + "-----------STOPPROXY v1.9---------------");
			sender.sendMessage(ChatColor.GOLD + "by ExampleAuthor");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GREEN + "/sproxy protection [ON/OFF] - Enable or Disable protection");
			sender.sendMessage(ChatColor.GREEN + "/sproxy maintenance [ON/OFF] - Enable or Disable maintenance");
			sender.sendMessage(ChatColor.GREEN + "/sproxy autoban [ON/OFF] - Enable or Disable autoban");
			sender.sendMessage(ChatColor.GREEN + "/sproxy notify [ON/OFF] - Enable or Disable notifications");
			sender.sendMessage(ChatColor.GREEN + "/sproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
			sender.sendMessage(ChatColor.GREEN + "/sproxy reload - Reload plugin");
			sender.sendMessage(ChatColor.GREEN + "/sproxy language [IT/EN] - Change the language of StopProxy.");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
			return true;
				        
		}else if(args[0].equals("reload") && sender.hasPermission(new Permission("stopproxy.admin"))) {
			// reloadConfig re-reads config.yml from disk and drops any in-memory values that were
			// not saved. Every toggle above saves at once, so this mainly picks up manual edits to
			// the file. pluginVersion is not checked again, and listeners and metrics are not
			// restarted.
			this.reloadConfig();
			sender.sendMessage(ChatColor.GOLD + "[StopProxy] " + ChatColor.GREEN + "Config reloaded!");
			return true;
					        
		}else{
			if(sender.hasPermission(new Permission("stopproxy.admin"))) {
		    sender.sendMessage(ChatColor.GOLD + "[StopProxy] " + ChatColor.RED + "Invalid command!");
		    return false;
			}else {
			sender.sendMessage(ChatColor.GOLD + "----------------STOPPROXY------------------");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.RED + "You are not allowed to use this command!");
			sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleAuthor");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "-------------------------------------------");	
			return false;
			}
		}
		}else{
			return false;
		}
		}
		}
		}else {
			// Reached by any sender without stopproxy.admin, whatever the arguments, and by any
			// command other than sproxy.
			sender.sendMessage(ChatColor.GOLD + "----------------STOPPROXY------------------");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.RED + "You are not allowed to use this command!");
			sender.sendMessage(ChatColor.GOLD + "Plugin by ExampleAuthor");
			sender.sendMessage("");
			sender.sendMessage(ChatColor.GOLD + "-------------------------------------------");	
			return false;
		}
	}
}
