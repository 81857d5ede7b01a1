package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's server, which is not rebuilt here. Run it from the project's root as
 * {@code java stubs/GameServer.java PORT [DIR]} and point a run at it with the JVM's proxy
 * settings ({@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT}): the SDK keeps its own
 * host names. Each request is answered from {@code DIR/<last path segment>.json} when that file
 * exists, else with {@code {"status":1}}; {@code newyear.zip} is zipped on the fly from
 * stubs/newyear, and a {@code .apk} is served from stubs/. Each request's path and form fields
 * are printed (and kept in {@link #received}).
 */
public class GameServer {
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/answers");
		System.out.println("GameServer on port " + server.getAddress().getPort());
	}

	/** Starts the server on the port (0 picks a free one), answering from dir. */
	public static HttpServer start(int port, final String dir) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, dir));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String dir) {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String line = path + " " + fields;
			System.out.println(line);
			received.add(line);

			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] reply;
			File answer = new File(dir, name + ".json");
			if (name.equals("newyear.zip")) {
				reply = zip(new File("stubs/newyear"));
			} else if (name.endsWith(".apk")) {
				reply = Files.readAllBytes(new File("stubs", name).toPath());
			} else if (answer.exists()) {
				reply = Files.readAllBytes(answer.toPath());
			} else {
				reply = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** The sample folder as newyear.zip holds it: every file under newyear/. */
	private static byte[] zip(File folder) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File file : folder.listFiles()) {
			zip.putNextEntry(new ZipEntry("newyear/" + file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
