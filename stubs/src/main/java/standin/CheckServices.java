package standin;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the outside check and update services that the plug-ins call by fixed URLs: a loopback HTTP proxy
 * (http.proxyHost/https.proxyHost point at it) that answers each service's URL in that service's format, from a data
 * file (see stubs/checks.yml). CONNECT is answered over TLS with the self-signed certificate for updates.example in
 * the trust store (javax.net.ssl.trustStore). Nothing goes anywhere but 127.0.0.1.
 */
public class CheckServices {
	private final Map<String, Object> data;
	private final SSLSocketFactory tls;

	private CheckServices(Map<String, Object> data, SSLSocketFactory tls) {
		this.data = data;
		this.tls = tls;
	}

	/** Serves on 127.0.0.1 at that port (0: a free one) with that data file; returns the port. */
	public static int start(int port, File dataFile) throws Exception {
		Map<String, Object> data;
		try (Reader reader = new FileReader(dataFile)) {
			data = new Yaml().load(reader);
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		CheckServices services = new CheckServices(data, context.getSocketFactory());
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					services.serve(socket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "check services");
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	private void serve(Socket socket) throws IOException {
		Socket connection = socket;
		String[] request = readHead(socket.getInputStream());
		URI uri;
		if (!request[0].equals("CONNECT")) {
			uri = URI.create(request[1]);
		} else {
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			String host = request[1].substring(0, request[1].lastIndexOf(':'));
			SSLSocket ssl = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), true);
			ssl.setUseClientMode(false);
			connection = ssl;
			uri = URI.create("https://" + host + readHead(ssl.getInputStream())[1]);
		}
		String body = answer(uri);
		byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
		OutputStream out = connection.getOutputStream();
		out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
		connection.close();
	}

	// the request line's words; the headers up to the blank line are read and left
	private static String[] readHead(InputStream in) throws IOException {
		String requestLine = readLine(in);
		while (!readLine(in).isEmpty()) {
		}
		return requestLine.split(" ");
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	// null: no such service or page
	private String answer(URI uri) {
		String host = uri.getHost();
		String path = uri.getPath();
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(uri.getQuery()).split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		String ip = query.get("ip");
		switch (host + path) {
		case "updates.example/stopproxy/updateaw.txt":
			return data.get("newest") + "\n";
		case "www.geoip.co.uk/":
			Map<?, ?> countries = (Map<?, ?>) data.getOrDefault("countries", Map.of());
			String country = countries.containsKey(query.get("IP")) ? String.valueOf(countries.get(query.get("IP"))) : "--";
			return "<ul><li>IP address: <span>" + query.get("IP") + "</span></li><li>Country code: <span>" + country + "</span></li></ul>";
		case "winmxunlimited.net/api/proxydetection/v1/query/":
			return listed(host, ip) ? "Public proxy" : "Not a proxy";
		case "www.stopforumspam.com/api":
			// Stop Forum Spam's own answers also give a frequency count, but these give only
			// whether the address appears.
			if ("json".equals(query.get("f"))) {
				return "{\"success\":1,\"ip\":{\"value\":\"" + ip + "\",\"appears\":" + (listed(host, ip) ? 1 : 0) + "}}";
			}
			return "<response success=\"true\"><type>ip</type><appears>" + (listed(host, ip) ? "yes" : "no") + "</appears></response>";
		case "proxy-check.example/algo3.php":
			List<?> keys = (List<?>) data.getOrDefault("keys", List.of());
			return !keys.contains(query.get("key")) ? "invalid_key" : listed(host, ip) ? "si_pr" : "no_pr";
		default:
			if (host.equals("www.ipvoid.com") && path.startsWith("/scan/")) {
				return "<td>Blacklist Status</td><td>" + (listed(host, path.substring(6)) ? "BLACKLISTED" : "CLEAN") + "</td>";
			}
			if (host.equals("www.projecthoneypot.org") && path.startsWith("/ip_")) {
				return listed(host, path.substring(4)) ? "<h2>User Agent Strings</h2><p>Sample&nbsp;list</p>" : "<p>No data on this address.</p>";
			}
			return null;
		}
	}

	private boolean listed(String host, String ip) {
		Map<?, ?> listed = (Map<?, ?>) data.getOrDefault("listed", Map.of());
		return listed.get(host) instanceof List<?> addresses && addresses.contains(ip);
	}
}
