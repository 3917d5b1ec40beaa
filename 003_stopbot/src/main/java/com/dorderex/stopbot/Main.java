/*
 * A Bukkit plugin that screens each connecting player's IP address against one of two web lookup
 * services, and can also lock the server for maintenance. onEnable loads and saves the default
 * config, optionally starts Metrics and registers this object as its own event listener. It can
 * also fetch a remote text and set the static update flag from it. On every login, onPlayerLogin
 * reads the shared static config to choose a maintenance kick, a lookup or nothing, while
 * onPlayerJoin shows the welcome text and the update notice. onCommand writes the same keys as
 * "true"/"false" strings and saves them, so the listeners act on a change at the next event;
 * logBlockedIp appends refused addresses to a text file.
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

/**
 * Serves as both the plugin and its only Listener, so registerEvents(this, this) in onEnable hooks
 * up both handlers below.
 */
public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Static and read by every handler. It is reassigned after each reloadConfig because getConfig
	 * then returns a new object, and without the reassignment the listeners would keep reading the
	 * old values.
	 */
	public static FileConfiguration config;
	/**
	 * Points at config.yml in the plugin's data folder and is used only in onEnable.
	 */
	File cfile;
	
	/**
	 * Prefix for the first lookup service. The player's address is appended directly with no
	 * encoding, and the reply is searched for an appears-yes tag.
	 */
	static String api1 = "http://www.stopforumspam.com/api?ip=";
	/**
	 * Prefix for the second lookup service, used whenever api is anything but "1", including when
	 * the key is missing.
	 */
	static String api2 = "http://www.projecthoneypot.org/ip_";
	/**
	 * Set to "new" by onEnable when the fetched text lacks the version marker. It stays "none"
	 * when the check is disabled or the fetch fails, and onPlayerJoin reads it for every join.
	 */
	static String update = "none";
	
	
	
	// PLUGIN ENABLED !
	
	public void onEnable() 
	{	
		// Loads config.yml, using the bundled defaults for any keys the file lacks.
		config = this.getConfig();
    	// With copyDefaults on, the save below writes any missing default keys into the file, so
    	// later getString calls find them.
    	config.options().copyDefaults(true);
    	saveConfig();
    	
    	cfile = new File(getDataFolder(), "config.yml");
    	
    	// A stored pluginVersion other than "1.2", or none at all, leads to createNewFile. That
    	// call creates config.yml only when no file exists at the path and otherwise just returns
    	// false.
    	if(!"1.2".equals(config.getString("pluginVersion"))){
        	try
    		{
    			cfile.createNewFile();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	
    	
    	
    	// SEND METRICS
    	
    	if(!"false".equals(config.getString("metrics"))){
	    // Any metrics value except the literal "false" enables this, including a missing key. An
	    // IOException from Metrics is reported on stdout and does not stop the enable.
	    try {
	        Metrics metrics = new Metrics(this);
	        metrics.start();
	        // Printed once start returns without throwing.
	        System.out.println("[Metrics] Statistics sent successfully!");
	    } catch (IOException e) {
	        // Failed to submit the stats :-(
	    	System.out.println("Error Submitting stats!");
	    }
    	}
	    
    	// REGISTER EVENTS
    	
    	Bukkit.getServer().getPluginManager().registerEvents(this, this);
    	
    	// SUCCESSFULLY ENABLED.
    	
    	getLogger().info("###################################");
    	getLogger().info("");
    	getLogger().info("StopProxy By ExampleDev Enabled!");
    	getLogger().info("Version: 1.2");
    	getLogger().info("");
    	getLogger().info("###################################");
    	
    	// Same rule as metrics: only the exact string "false" turns off the update check.
    	if(!"false".equals(config.getString("checkUpdate"))){
	       String upd = "https://updates.example/stopproxy/updateaw.txt";
	       try {
			// Each timeout caps one wait at five seconds. A timeout throws an IOException, which
			// is caught below.
			URLConnection connection = new URL(upd).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			Scanner updt = new Scanner(connection.getInputStream());
			// findInLine searches only up to the next line separator and treats "1.2" as a regular
			// expression, so the dot matches any character. No match on that first line marks an
			// update as available.
			if(updt.findInLine("1.2")==null){
				update = "new";
			}
			updt.close();
		} catch (MalformedURLException e) {
			// On either failure update keeps its earlier value, "none" on a first enable, so no
			// notice is logged.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	       

	       // update is only ever assigned string literals in this class, so the comparison matches
	       // once the check above has set it to "new".
	       if(update=="new"){
	       getLogger().info("");
	       getLogger().info("");
	       getLogger().info("Is available a new update !");
	       getLogger().info("You can download it here:");
	       getLogger().info("");
	       getLogger().info("http://www.spigotmc.org/resources/stopproxy.5183/");
	       getLogger().info("or");
	       getLogger().info("http://dev.bukkit.org/bukkit-plugins/stopproxy/");
	       getLogger().info("");
	       getLogger().info("");
	       }
    	}
    	
	}

	// PLUGIN DISABLED
    
	public void onDisable() 
	{
		getLogger().info("###################################");
    	getLogger().info("");
    	getLogger().info("StopProxy By ExampleDev Disabled!");
    	getLogger().info("Version: 1.2");
    	getLogger().info("");
    	getLogger().info("###################################");
	}
    
	/**
	 * HIGH priority runs after LOW and NORMAL join handlers. This handler only sends chat lines
	 * and never changes the event.
	 */
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event){
		Player p = event.getPlayer();
		// The welcome text needs welcomemsg to be exactly "true", so a missing key means no
		// message. checkUpdate works the other way and is on unless it is "false".
		if("true".equals(config.getString("welcomemsg"))){
    		p.sendMessage("");
			p.sendMessage(ChatColor.GOLD+"--------------------------------------");
			p.sendMessage(ChatColor.GREEN + "  This server is protected by"+ChatColor.GOLD+" [StopProxy] ");
			p.sendMessage(ChatColor.GREEN + "  Developed by" +ChatColor.GOLD+ " ExampleDev ");
			p.sendMessage(ChatColor.GOLD+"--------------------------------------");
			p.sendMessage("");
		}
		// The notice goes only to operators, looked up again by name among online players, and
		// only after onEnable has flagged an update.
		if(!"false".equals(config.getString("checkUpdate")) && (Bukkit.getServer().getPlayer(p.getName()).isOp()) && update=="new"){
			p.sendMessage(ChatColor.GOLD+""+ChatColor.BOLD+"A new Version of StopProxy is available!");
		    p.sendMessage(ChatColor.GOLD+""+ChatColor.BOLD+"You can download it here: ");
		    p.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"http://www.spigotmc.org/resources/stopproxy.5183/");
		    p.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"http://dev.bukkit.org/bukkit-plugins/stopproxy/");
		}
	}
	
	/**
	 * LOWEST priority runs this before handlers of higher priority, so those later handlers can
	 * still see or override the disallow set here.
	 */
	@EventHandler(priority=EventPriority.LOWEST)
	public void onPlayerLogin(PlayerLoginEvent event) 
	{
		
		Player player = event.getPlayer();   
		 
		// The client's textual IP, used in console logs, chat notifications, the blocked-IP file
		// and bans.
		String playerip = event.getAddress().getHostAddress();
		
		// Only the exact string "true" enables screening. "false" is handled in the branch at the
		// end, and any other value or a missing key lets every login through untouched.
		if("true".equals(config.getString("protection"))){
		// Maintenance takes precedence: a player without the bypass permission is refused and no
		// lookup is made.
		if("true".equals(config.getString("maintenance")) && !player.hasPermission(new Permission("stopproxy.maintenance.bypass")))
		{
			event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
			// disallow sets both the KICK_OTHER result and the message the client sees.
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Maintenance in progress.");   
		 }
		else if("false".equals(config.getString("maintenance")) && !event.getPlayer().hasPermission("stopproxy.check.bypass"))
		{
	      
		    // The lookup runs only when maintenance is exactly "false" and the player lacks
		    // stopproxy.check.bypass. A missing maintenance key skips both the kick and the
		    // lookup.
		    URL url2;
		    
		    // An api value of "1" picks the first service. Any other value, including none, falls
		    // through to the second.
		    if("1".equals(config.getString("api"))){
		    
		    try {
		      String webPage2 = api1+event.getAddress().getHostAddress();
		      url2 = new URL(webPage2);
		      
		      URLConnection urlConnection2 = url2.openConnection();
		      urlConnection2.setConnectTimeout(5000);
		      // A connect or read timeout throws an IOException. It is caught at the end of this
		      // try, and the login then goes ahead unchecked.
		      urlConnection2.setReadTimeout(5000);
		      InputStream is2 = urlConnection2.getInputStream();
		      // No charset is given, so the platform default decodes the reply.
		      InputStreamReader isr2 = new InputStreamReader(is2);

		      int numCharsRead2;
		      char[] charArray2 = new char[1024];
		      StringBuffer sb2 = new StringBuffer();
		      // Each pass appends at most 1024 chars. read returns -1 at end of stream, which ends
		      // the loop.
		      while ((numCharsRead2 = isr2.read(charArray2)) > 0) {
		        sb2.append(charArray2, 0, numCharsRead2);
		      }
		      isr2.close();
		      String text2 = sb2.toString();

		      // A listed address is recognised only by this exact tag. If it is absent, as with an
		      // empty or error reply, the player is treated as clean.
		      String word2 = "<appears>yes</appears>";

		     	if(text2.contains(word2)){
		     		
		     		Bukkit.getLogger().info(player.getName()+" ("+playerip+") "+"tried to join using proxy!");
		     		
		     	    // Each online player is told only if notify-op is "true" and they hold
		     	    // stopproxy.notify.noproxy. The config check is repeated for every player.
		     	    for (Player p : Bukkit.getOnlinePlayers()) {
		     	    	if("true".equals(config.getString("notify-op")) && p.hasPermission("stopproxy.notify.noproxy")){
		     	    		p.sendMessage(ChatColor.RED.toString()+player.getName()+" ("+playerip+") "+"tried to join using proxy!");
		     	    	}
		     	    }
		     	    
		         // Refuses the login. The file log and the IP ban that follow are separate
		         // options, and both can apply.
		         event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "Proxy / VPN detected by StopProxy!");
		         
		         	// Appends the address as one line to ip_blocked.txt through logBlockedIp.
		         	if("true".equals(config.getString("ip_blocked_logs")))
		         		logBlockedIp(playerip);
		         
		         	// banIP adds the address to the server's IP ban list, so later connections
		         	// from it are refused by the server before this handler matters.
		         	if("true".equals(config.getString("autoban-mode")))
		         		Bukkit.getServer().banIP(event.getAddress().getHostAddress());
		     		
		        }
		     else {
		    	 // A clean result reaches the same audience in green and is then logged to the
		    	 // console.
		    	 for (Player p : Bukkit.getOnlinePlayers()) {
		     		if("true".equals(config.getString("notify-op")) && p.hasPermission("stopproxy.notify.noproxy")){
		   	    		p.sendMessage(ChatColor.GREEN.toString()+player.getName()+" ("+playerip+") "+"doesn't use proxy!");
		   	    	}
		     	    }
		    	 
		    	 Bukkit.getLogger().info(player.getName()+" ("+playerip+")"+" doesn't use proxy!");
		    	 
		     }

		    } catch (MalformedURLException exception) {
		      // Lookup errors are only printed. The event is left as it was, so the player joins
		      // without a verdict.
		      exception.printStackTrace();
		    } catch (IOException exception) {
		      exception.printStackTrace();
		    }
		    }
		    else
		    {
		   
		    try {
		        // Second service: the same request, timeouts and read loop, but a different test
		        // on the reply.
		        String webPage2 = api2+event.getAddress().getHostAddress();
		        url2 = new URL(webPage2);
		        
		        URLConnection urlConnection2 = url2.openConnection();
		        urlConnection2.setConnectTimeout(5000);
		        urlConnection2.setReadTimeout(5000);
		        InputStream is2 = urlConnection2.getInputStream();
		        InputStreamReader isr2 = new InputStreamReader(is2);
		        
		        int numCharsRead2;
		        char[] charArray2 = new char[1024];
		        StringBuffer sb2 = new StringBuffer();
		        while ((numCharsRead2 = isr2.read(charArray2)) > 0) {
		          sb2.append(charArray2, 0, numCharsRead2);
		        }
		        isr2.close();
		        String text2 = sb2.toString();

		        // A hit is declared when the reply contains either marker string. A reply without
		        // both, such as an error page, counts as clean.
		        String word = "Sample&nbsp";
		        String word1 = "User Agent Strings";

		       	if(text2.contains(word) || text2.contains(word1)){
		       		Bukkit.getLogger().info(player.getName()+" ("+playerip+") "+"tried to join using proxy!");
		       		
		       		for (Player p : Bukkit.getOnlinePlayers()) {
		        		if("true".equals(config.getString("notify-op")) && p.hasPermission("stopproxy.notify.noproxy")){
		      	    		p.sendMessage(ChatColor.RED.toString()+player.getName()+" ("+playerip+") "+"tried to join using proxy!");
		      	    	}
		        	    }
		    		 
			       	    
		           event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "Proxy / VPN detected by StopProxy!");
		           
		           	if("true".equals(config.getString("ip_blocked_logs")))
		           		logBlockedIp(playerip);
		           
		           	if("true".equals(config.getString("autoban-mode")))
		       		Bukkit.getServer().banIP(event.getAddress().getHostAddress());
		       		
		          }
		        
		       else {
		    	   
		    	   for (Player p : Bukkit.getOnlinePlayers()) {
		        		if("true".equals(config.getString("notify-op")) && p.hasPermission("stopproxy.notify.noproxy")){
		      	    		p.sendMessage(ChatColor.GREEN.toString()+player.getName()+" ("+playerip+") "+"doesn't use proxy!");
		      	    	}
		        	    }
		    	   
		    	   Bukkit.getLogger().info(player.getName()+" ("+playerip+")"+" doesn't use proxy!");
		    	   
		       }

		      } catch (MalformedURLException exception) {
		        // As with the first service, an error here lets the login proceed.
		        exception.printStackTrace();
		      } catch (IOException exception) {
		        exception.printStackTrace();
		      }		    
		    }
		} 
	}
	else if("false".equals(config.getString("protection")))
	{
		// With protection set to "false" only the maintenance lock still applies, and no lookup
		// happens.
		if("true".equals(config.getString("maintenance")) && !player.hasPermission(new Permission("stopproxy.maintenance.bypass")))
		{
			event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Maintenance in progress."); 
		}
	}
	
		
	}

    /**
     * Players and the console take separate paths. A player never reaches the console code,
     * because the player block ends with a return.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = null;
    	if (sender instanceof Player) {
            player = (Player) sender;

            // Any other command name, or lacking the base stopproxy permission, gets the refusal
            // text. Returning true keeps Bukkit from also printing the usage line.
            if (!(cmd.getName().equalsIgnoreCase("stopproxy")) || !player.hasPermission(new Permission("stopproxy"))) {
            	sender.sendMessage(ChatColor.GOLD+"----------------STOPPROXY------------------");
            	sender.sendMessage("");
            	sender.sendMessage(ChatColor.RED+"You are not allowed to use this command!");
            	sender.sendMessage(ChatColor.GOLD+"Plugin by ExampleDev");
            	sender.sendMessage("");
            	sender.sendMessage(ChatColor.GOLD+"-----------------------------------------");
            	return true;
            }
            	
                if (args.length == 0) {
                	sender.sendMessage(ChatColor.GOLD+"------------STOPPROXY V1.2----------------");
                	sender.sendMessage("");
                	sender.sendMessage(ChatColor.GOLD+"Plugin by ExampleDev");
                	sender.sendMessage("");
                	sender.sendMessage(ChatColor.GOLD+"-----------------------------------------");
                	return true;
                }
                else if(args.length > 1)
                {
                	// With two or more arguments, args[0] names the setting and args[1] must be on
                	// or off, each with its own permission, and extra arguments are ignored.
                	// Example: "protection ON" with both permissions stores "true", while
                	// "protection maybe" gets the usage line.
                	if(args[0].equalsIgnoreCase("protection") && player.hasPermission(new Permission("stopproxy.protection"))){
                		if (args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.protection.on"))) 
                		{
                			// Writing through getConfig changes the same object held in config, so
                			// the listeners see the change at once, and saveConfig persists it to
                			// disk.
                			getConfig().set("protection","true");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Protection: "+ChatColor.GREEN+"Enabled!");
                			getLogger().info("Protection enabled by "+player.getName());
                			return true;
                		}
                		else if (args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.protection.off")))
                		{
                			getConfig().set("protection","false");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Protection: "+ChatColor.DARK_RED+"Disabled!");
                			getLogger().info("Protection disabled by "+player.getName());
                			return true;
                		} else {
                		sender.sendMessage(ChatColor.GREEN+"/stopproxy protection [ON/OFF] - Enable or Disable protection");
                	    return true;
                		}
                    }
                	  else if(args[0].equalsIgnoreCase("maintenance") && player.hasPermission(new Permission("stopproxy.maintenance"))){
                		if (args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.maintenance.on"))) 
                		{
                			getConfig().set("maintenance","true");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Maintenance Mode: "+ChatColor.GREEN+"Enabled!");
                			getLogger().info("Maintenance mode enabled by "+player.getName());
                			return true;
                		}
                		else if (args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.maintenance.off")))
                		{
                			getConfig().set("maintenance","false");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Maintenance Mode: "+ChatColor.DARK_RED+"Disabled!");
                			getLogger().info("Maintenance mode disabled by "+player.getName());
                			return true;
                		} else {
                		sender.sendMessage(ChatColor.GREEN+"/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
                	    return true;
                		}
                    }
                	  else if(args[0].equalsIgnoreCase("notify") && player.hasPermission(new Permission("stopproxy.notify"))){
                		if (args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.notify.on"))) 
                		{
                			getConfig().set("notify-op","true");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Notifications : "+ChatColor.GREEN+"Enabled!");
                			getLogger().info("Notifications enabled by "+player.getName());
                			return true;
                		}
                		else if (args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.notify.off")))
                		{
                			getConfig().set("notify-op","false");
                			saveConfig();
                			player.sendMessage(ChatColor.GOLD+"[StopProxy] Notifications : "+ChatColor.DARK_RED+"Disabled!");
                			getLogger().info("Notifications disabled by "+player.getName());
                			return true;
                		} else {
                		sender.sendMessage(ChatColor.GREEN+"/stopproxy notify [ON/OFF] - Enable or Disable notifications");
                	    return true;
                		}
                    }
                	  else if(args[0].equalsIgnoreCase("autoban") && player.hasPermission(new Permission("stopproxy.autoban"))){
                    		if (args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.autoban.on"))) 
                    		{
                    			getConfig().set("autoban-mode","true");
                    			saveConfig();
                    			player.sendMessage(ChatColor.GOLD+"[StopProxy] Autoban Mode: "+ChatColor.GREEN+"Enabled!");
                    			getLogger().info("Autoban mode enabled by "+player.getName());
                    			return true;
                    		}
                    		else if (args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.autoban.off")))
                    		{
                    			getConfig().set("autoban-mode","false");
                    			saveConfig();
                    			player.sendMessage(ChatColor.GOLD+"[StopProxy] Autoban Mode: "+ChatColor.DARK_RED+"Disabled!");
                    			getLogger().info("Autoban mode disabled by "+player.getName());
                    			return true;
                    		} else {
                    		sender.sendMessage(ChatColor.GREEN+"/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
                    	    return true;
                    		}
                    }
                	  else if(args[0].equalsIgnoreCase("welcomemsg") && player.hasPermission(new Permission("stopproxy.welcomemsg"))){
                  		if (args[1].equalsIgnoreCase("on") && player.hasPermission(new Permission("stopproxy.welcomemsg.on"))) 
                  		{
                  			getConfig().set("welcomemsg","true");
                  			saveConfig();
                  			player.sendMessage(ChatColor.GOLD+"[StopProxy] Welcome message: "+ChatColor.GREEN+"Enabled :D");
                  			getLogger().info("Welcome message enabled by"+ player.getName());
                  			return true;
                  		}
                  		else if (args[1].equalsIgnoreCase("off") && player.hasPermission(new Permission("stopproxy.welcomemsg.off")))
                  		{
                  			getConfig().set("welcomemsg","false");
                  			saveConfig();
                  			player.sendMessage(ChatColor.GOLD+"[StopProxy] Welcome message: "+ChatColor.DARK_RED+"Disabled :(");
                  			getLogger().info("Welcome message disabled by"+ player.getName());
                  			return true;
                  		} else {
                  		sender.sendMessage(ChatColor.GREEN+"/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
                  	    return true;
                  		}
                  }	
                	  else
                	  {
                		  // An unknown first word, or a known one without its permission, returns
                		  // true with no output.
                		  return true;
                	  }
                }
                else if (cmd.getName().equalsIgnoreCase("stopproxy") && player.hasPermission(new Permission("stopproxy.admin"))) { 
                	  if (args[0].equals("getconfig") && player.hasPermission(new Permission("stopproxy.getconfig"))){
                		      sender.sendMessage(ChatColor.GOLD+"------------STOPPROXY V1.2-----------------");
                              sender.sendMessage("");
		                      sender.sendMessage(ChatColor.GOLD+"Protection: "+ChatColor.GREEN+config.getString("protection"));
		                      sender.sendMessage(ChatColor.GOLD+"Maintenance: "+ChatColor.GREEN+config.getString("maintenance"));
		                      sender.sendMessage(ChatColor.GOLD+"Autoban-Mode: "+ChatColor.GREEN+config.getString("autoban-mode"));
		                      sender.sendMessage(ChatColor.GOLD+"Notify-op: "+ChatColor.GREEN+config.getString("notify-op"));
		                      sender.sendMessage(ChatColor.GOLD+"WelcomeMSG: "+ChatColor.GREEN+config.getString("welcomemsg"));
		                      sender.sendMessage(ChatColor.GOLD+"Api: "+ChatColor.GREEN+config.getString("api"));
		                      sender.sendMessage(ChatColor.GOLD+"CheckUpdate: "+ChatColor.GREEN+config.getString("checkUpdate"));
		                      sender.sendMessage(ChatColor.GOLD+"Metrics: "+ChatColor.GREEN+config.getString("metrics"));
		                      sender.sendMessage("");
		                      sender.sendMessage(ChatColor.GOLD+"------------------------------------------");
		                      return true;
                	  }
                	  else if (args[0].equals("help") && player.hasPermission(new Permission("stopproxy.help"))){
                	      sender.sendMessage(ChatColor.GOLD+"-----------STOPPROXY V1.1.4--------------");
                	      sender.sendMessage(ChatColor.GOLD+"by ExampleDev");
	                      sender.sendMessage("");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy protection [ON/OFF] - Enable or Disable protection");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy notify [ON/OFF] - Enable or Disable notifications");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy apimode [ON/OFF] - Change API MODE");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy set whitecountry [COUNTRY(IT)] - For bypass proxy check from specific country");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
	                      sender.sendMessage(ChatColor.GREEN+"/stopproxyreload - Reload plugin");
	                      sender.sendMessage("");
	                      sender.sendMessage(ChatColor.GOLD+"-----------------------------------------");
	                      return true;
                	  }
                	  else if (args[0].equals("reload") && player.hasPermission(new Permission("stopproxy.reload"))){
	           		  // reloadConfig rereads the file into a new object. The reassignment keeps
	           		  // the static field the listeners read in step with it.
	           		  this.reloadConfig();
	           		  config = this.getConfig();
	                  player.sendMessage(ChatColor.GOLD+"[StopProxy] "+ChatColor.GREEN+"Config reloaded!");
	                  return true;
                	  }
                	  else {
                		  // Returning false makes Bukkit print the command's usage text.
                		  return false;
                	  }
                }
                // players never fall through to the console handling below
                return true;
            }
    	// Reached by the console and any other sender that is not a player, and no permissions are
    	// checked on this path.
    	if (cmd.getName().equalsIgnoreCase("stopproxy")) {
    		  // With no arguments the banner is sent, and the method then goes on to its final
    		  // return false.
    		  if (args.length == 0) {
                	sender.sendMessage(ChatColor.GOLD+"-----------STOPPROXY V1.2----------------");
                	sender.sendMessage("");
                	sender.sendMessage(ChatColor.GOLD+"Plugin by ExampleDev");
                	sender.sendMessage("");
                	sender.sendMessage(ChatColor.GOLD+"-----------------------------------------");
              } else {
              // The toggle words match those on the player path but need no permissions. Most of
              // them send no reply to the sender, only a console log line.
              if(args.length > 1)
              {
             if(args[0].equalsIgnoreCase("protection")){
           		if (args[1].equalsIgnoreCase("on")) 
           		{
           			getConfig().set("protection","true");
           			saveConfig();
           			getLogger().info("Protection enabled by console");
           			return true;
           		}
           		else if (args[1].equalsIgnoreCase("off"))
           		{
           			getConfig().set("protection","false");
           			saveConfig();
           			getLogger().info("Protection disabled by console");
           			return true;
           		} else {
           		sender.sendMessage("/stopproxy protection [ON/OFF] - Enable or Disable protection");
           	    return true;
           		}
               }
           	  if(args[0].equalsIgnoreCase("maintenance")){
           		if (args[1].equalsIgnoreCase("on")) 
           		{
           			getConfig().set("maintenance","true");
           			saveConfig();
           			getLogger().info("Maintenance mode enabled by console");
           			return true;
           		}
           		else if (args[1].equalsIgnoreCase("off"))
           		{
           			getConfig().set("maintenance","false");
           			saveConfig();
           			getLogger().info("Maintenance mode disabled by console");
           			return true;
           		} else {
           		sender.sendMessage("/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
           	    return true;
           		}
               }
           	 if(args[0].equalsIgnoreCase("notify")){
        		if (args[1].equalsIgnoreCase("on")) 
        		{
        			getConfig().set("notify-op","true");
        			saveConfig();
        			getLogger().info("Notifications enabled by console");
        			return true;
        		}
        		else if (args[1].equalsIgnoreCase("off"))
        		{
        			getConfig().set("notify-op","false");
        			saveConfig();
        			getLogger().info("Notifications disabled by console");
        			return true;
        		} else {
        		sender.sendMessage("/stopproxy notify [ON/OFF] - Enable or Disable notifications");
        	    return true;
        		}
             }
          	 if(args[0].equalsIgnoreCase("autoban")){
          		if (args[1].equalsIgnoreCase("on")) 
          		{
          			getConfig().set("autoban-mode","true");
          			saveConfig();
          			sender.sendMessage("[StopProxy] Autoban Mode: Enabled!");
          			getLogger().info("Autoban mode enabled by console");
          			return true;
          		}
          		else if (args[1].equalsIgnoreCase("off"))
          		{
          			getConfig().set("autoban-mode","false");
          			saveConfig();
          			getLogger().info("Autoban mode disabled by console");
          			return true;
          		} else {
          		sender.sendMessage("/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
          	    return true;
          		}
              }
          	 else if(args[0].equalsIgnoreCase("welcomemsg")){
           		if (args[1].equalsIgnoreCase("on")) 
           		{
           			getConfig().set("welcomemsg","true");
           			saveConfig();
           			getLogger().info("Welcome message enabled by console");
           			return true;
           		}
           		else if (args[1].equalsIgnoreCase("off"))
           		{
           			getConfig().set("welcomemsg","false");
           			saveConfig();
           			getLogger().info("Welcome message disabled by console");
           			return true;
           		} else {
           		sender.sendMessage("/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
           	    return true;
               }
             }
          }
    	// Reached with one argument, or with two or more when the first word is not a toggle.
    	// args[0] is then matched case-sensitively against getconfig, help and reload.
    	if (cmd.getName().equalsIgnoreCase("stopproxy"))  { 
    	  // getString returns null for a missing key, which shows up as "null" in these lines.
    	  if (args[0].equals("getconfig")){
              sender.sendMessage("------------STOPPROXY V1.2-----------------");
              sender.sendMessage("");
              sender.sendMessage("Protection: "+config.getString("protection"));
              sender.sendMessage("Maintenance: "+config.getString("maintenance"));
              sender.sendMessage("Autoban-Mode: "+config.getString("autoban-mode"));
              sender.sendMessage("Notify-op: "+config.getString("notify-op"));
              sender.sendMessage("WelcomeMSG: "+config.getString("welcomemsg"));
              sender.sendMessage("Api: "+config.getString("api"));
              sender.sendMessage("CheckUpdate: "+config.getString("checkUpdate"));
              sender.sendMessage("Metrics: "+config.getString("metrics"));
              sender.sendMessage("");
              sender.sendMessage("------------------------------------------");
              return true;
    	  }
    	  else if (args[0].equals("help")){
    	      sender.sendMessage("------------STOPPROXY V1.2---------------");
    	      sender.sendMessage("by ExampleDev");
              sender.sendMessage("");
              sender.sendMessage("/stopproxy protection [ON/OFF] - Enable or Disable protection");
              sender.sendMessage("/stopproxy maintenance [ON/OFF] - Enable or Disable maintenance");
              sender.sendMessage("/stopproxy autoban [ON/OFF] - Enable or Disable autoban");
              sender.sendMessage("/stopproxy notify [ON/OFF] - Enable or Disable notifications");
              sender.sendMessage("/stopproxy welcomemsg [ON/OFF] - Enable or Disable welcome message.");
              sender.sendMessage("/stopproxyreload - Reload plugin");
              sender.sendMessage("");
              sender.sendMessage("-----------------------------------------");
              return true;
    	  }
    	  else if (args[0].equals("reload")){
    		  // As on the player path, config is reassigned so the listeners read the reloaded
    		  // values.
    		  this.reloadConfig();
    		  config = this.getConfig();
              sender.sendMessage("[StopProxy] Config reloaded!");
              return true;
    	  }
    	  else {
    		  // An unrecognised single word returns false, and Bukkit then prints the usage text.
    		  return false;
    	  }
    	}
    	else {
    		return false;
    	}
              }
    	}
     // Reached after the console banner for zero arguments, or when the command name is not
     // stopproxy.
     return false;
    }
    
/**
 * Appends one line per call. The login handler passes the refused address.
 */
public void logBlockedIp(String message) {
  	  try {
  		 File dataFolder = this.getDataFolder();
  	        // mkdir creates only a single directory level.
  	        if(!dataFolder.exists())
  	        dataFolder.mkdir();
  	        File saveTo = new File(this.getDataFolder(), "ip_blocked.txt");
  	      	if (!saveTo.exists()) {
    		saveTo.createNewFile();
  	      	}
  		      // Passing true to FileWriter opens the file in append mode, so earlier entries are
  		      // kept and the new line goes at the end.
  		      FileWriter fw = new FileWriter(saveTo, true);
  		      PrintWriter pw = new PrintWriter(fw);
  		      pw.println(message);
  		      // Closing the PrintWriter also closes the FileWriter beneath it.
  		      pw.flush();
  		      pw.close();
  	   } catch (IOException e) {
  	      // PrintWriter does not throw on write errors, so only creating or opening the file can
  	      // end up here, and then the line is lost after being printed.
  	      e.printStackTrace();
  	   }
    }
}
