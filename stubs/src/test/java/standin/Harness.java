package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;

/** Test helper: the stand-in server with this module's plug-in, as the start command loads it, and the check stand-in on a free port. */
public class Harness {
	public final File dataFolder;
	private final File folder;
	private final Server server;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ServerSocket stalled;

	/** checks: the check stand-in's data (see stubs/checks.yml). */
	public Harness(String checks) throws Exception {
		folder = Files.createTempDirectory("stopbot").toFile();
		dataFolder = new File(folder, "plugins/StopProxy");
		File data = new File(folder, "checks.yml");
		Files.writeString(data.toPath(), checks);
		String port = String.valueOf(CheckServices.start(0, data));
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		server = new Server(folder);
	}

	/** A harness whose plug-in has started with that config.yml. */
	public static Harness started(String checks, String config) throws Exception {
		Harness harness = new Harness(checks).config(config);
		harness.start();
		return harness;
	}

	/** Points the plug-in's URLs at a port that takes connections and never answers, as a stalled service would. */
	public Harness stall() throws Exception {
		stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(stalled.getLocalPort()));
		return this;
	}

	/** Writes config.yml into the plug-in's data folder. */
	public Harness config(String yaml) throws Exception {
		dataFolder.mkdirs();
		Files.writeString(new File(dataFolder, "config.yml").toPath(), yaml);
		return this;
	}

	/** Loads and enables the plug-in; returns what it printed. */
	public String start() throws Exception {
		server.load(new File("target/classes"));
		return take();
	}

	/** Runs console lines; returns what they printed. */
	public String run(String... lines) throws Exception {
		for (String line : lines) {
			server.command(line);
		}
		return take();
	}

	public String file(String name) throws Exception {
		return Files.readString(new File(dataFolder, name).toPath());
	}

	private String take() {
		String text = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return text;
	}

	public static void has(String text, String... parts) {
		for (String part : parts) {
			if (!text.contains(part)) {
				throw new AssertionError("no \"" + part + "\" in:\n" + text);
			}
		}
	}

	public static void lacks(String text, String... parts) {
		for (String part : parts) {
			if (text.contains(part)) {
				throw new AssertionError("\"" + part + "\" in:\n" + text);
			}
		}
	}
}
