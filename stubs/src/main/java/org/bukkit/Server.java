package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import standin.CheckServices;

/**
 * Stand-in for the host program: a plain server, not a game, that loads one plug-in jar in its own class loader,
 * calls onLoad, enables it and then takes console lines (see the README). It prints what the plug-in sends to
 * players and to the console, and its log lines.
 */
public class Server {
	final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> bannedIps = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final Logger logger = logger("");
	private final File folder;
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands;
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	/** A server working in that folder; plug-ins keep their data under its plugins/. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Logger getLogger() {
		return logger;
	}

	public void banIP(String ip) {
		bannedIps.add(ip);
	}

	/**
	 * This stub matches the exact name only. Bukkit's getPlayer also falls back to a
	 * case-insensitive name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public static void print(String line) {
		System.out.println(line.replaceAll("\u00a7.", ""));
	}

	public static Logger logger(String prefix) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + prefix + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	/** Loads the plug-in from its jar (or classes folder) as its plugin.yml says, calls onLoad and enables it. */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()) {
			// the plug-in's own classes and files come first: each plug-in has a loader of its own
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> found = findLoadedClass(name);
					if (found == null && findResource(name.replace('.', '/') + ".class") != null) {
						found = findClass(name);
					}
					return found != null ? found : super.loadClass(name, resolve);
				}
			}

			@Override
			public URL getResource(String name) {
				return findResource(name);
			}
		};
		Map<String, Object> description;
		try (InputStream in = loader.getResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onLoad();
		plugin.setEnabled(true);
	}

	/** Runs one console line; false once it stops the server. */
	public boolean command(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
		case "":
			break;
		case "login":
			login(words);
			break;
		case "as":
			Player player = players.get(words[1]);
			if (player == null) {
				print(words[1] + " is not online");
			} else {
				dispatch(player, Arrays.copyOfRange(words, 2, words.length));
			}
			break;
		case "stop":
			pluginManager.disablePlugin(plugin);
			return false;
		default:
			dispatch(console, words);
		}
		return true;
	}

	// login <name> <ip> [op] [whitelisted] [<permission> ...]
	private void login(String[] words) throws Exception {
		Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(3, words.length));
		Player player = new Player(words[1], InetAddress.getByName(words[2]), permissions.remove("op"), permissions.remove("whitelisted"), permissions);
		PlayerLoginEvent event = new PlayerLoginEvent(player);
		// Here a banned address never reaches the plug-in's listeners. Bukkit still fires the
		// login event, with the ban result already set.
		if (bannedIps.contains(player.getAddress().getHostAddress())) {
			event.disallow(PlayerLoginEvent.Result.KICK_BANNED, "Your IP address is banned from this server!");
		} else {
			pluginManager.callEvent(event);
		}
		if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
			players.put(player.getName(), player);
			print(player.getName() + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else {
			print(player.getName() + " was kicked: " + event.getKickMessage());
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].toLowerCase();
		Map<String, Object> info = commands == null ? null : commands.get(label);
		if (info == null) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.isEnabled()) {
			sender.sendMessage("Cannot run " + label + ": the plug-in is disabled.");
		} else {
			try {
				if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(String.valueOf(info.get("usage")).replace("<command>", label));
				}
			} catch (RuntimeException e) {
				logger.severe("Unhandled exception in command " + label + ": " + e);
				sender.sendMessage("An internal error occurred while attempting to perform this command");
			}
		}
	}

	/** java org.bukkit.Server <plug-in jar> [<check data file>]: the data file starts the check stand-in at http.proxyPort. */
	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			CheckServices.start(Integer.getInteger("http.proxyPort"), new File(args[1]));
		}
		Server server = new Server(new File("."));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (boolean running = true; running; ) {
			try {
				running = server.command(Objects.requireNonNullElse(in.readLine(), "stop"));
			} catch (Exception e) {
				print("Error: " + e);
			}
		}
	}
}
