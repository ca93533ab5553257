// Stand-in for the SCM server, which can't be had here: a small HTTP server keeping its inventory as
// plain files under DATA_DIR (inv/ENV/STAGE/SYSTEM/SUBSYSTEM/TYPE/ELEMENT/ holds one file per level
// and a "facts" file). One POST per operation, parameters in the query, plain text in and out.
// Run: java stubs/ScmServer.java DATA_DIR PORT
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ScmServer {

	static Path data;

	public static void main(String[] args) throws IOException {
		data = Path.of(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> q = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
			}
			q.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			int status = 200;
			String out;
			try {
				out = handle(exchange.getRequestURI().getPath().substring(1), q);
			} catch (Exception e) {
				status = 400;
				out = String.valueOf(e.getMessage());
			}
			byte[] bytes = out.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	static synchronized String handle(String op, Map<String, String> q) throws IOException {
		switch (op) {
		case "inventory": // ENV STAGE SYSTEM SUBSYSTEM, one row each
			return String.join("\n", rows(inv(), 4));
		case "types": // TYPE EXTENSION, one row each
			return Files.readString(data.resolve("types"));
		case "list": // the elements at env/stg (and up the map) matching the patterns
			List<String> out = new ArrayList<>();
			for (String row : rows(inv().resolve(q.get("env")), 5)) {
				String[] r = row.split("\t");
				int stage = r[0].compareTo(q.get("stg"));
				if ((stage == 0 || stage > 0 && q.get("up").equals("true")) && matches(r[3], q.get("typ"))
						&& matches(r[4], q.get("ele"))) {
					String rest = String.join("/", r[1], r[2], r[3], r[4]);
					Path dir = inv().resolve(q.get("env") + "/" + r[0] + "/" + rest);
					String[] base = facts(dir).getProperty("base", "- 0").split(" ");
					int up = base[0].equals("-") ? 0 : level(inv().resolve(q.get("env") + "/" + base[0] + "/" + rest));
					boolean synced = up <= Integer.parseInt(base[1]);
					out.add(String.join("\t", q.get("env"), r[0], r[1], r[2], r[3], extension(r[3]), r[4],
							String.valueOf(level(dir)), facts(dir).containsKey("components") ? "1" : "0",
							synced ? "-" : base[0], String.valueOf(up)));
				}
			}
			return String.join("\n", out);
		}
		throw new IOException("Unknown operation " + op);
	}

	static Path inv() {
		return data.resolve("inv");
	}

	/** The folders exactly depth levels below root, as tab-separated relative paths. */
	static List<String> rows(Path root, int depth) throws IOException {
		try (Stream<Path> s = Files.find(root, depth, (p, a) -> root.relativize(p).getNameCount() == depth && a.isDirectory())) {
			return s.map(p -> root.relativize(p).toString().replace('/', '\t')).sorted().toList();
		}
	}

	static boolean matches(String name, String pattern) {
		return pattern == null || pattern.isBlank() || name.matches(pattern.trim().replace("*", ".*").replace("?", "."));
	}

	static String extension(String type) throws IOException {
		for (String line : Files.readAllLines(data.resolve("types"))) {
			if (line.startsWith(type + "\t")) {
				return line.split("\t")[1];
			}
		}
		return "txt";
	}

	/** The element's current level: its highest level file, 0 when it does not exist. */
	static int level(Path dir) throws IOException {
		int level = 0;
		for (int n = 1; Files.exists(dir.resolve(String.valueOf(n))); n++) {
			level = n;
		}
		return level;
	}

	static Properties facts(Path dir) throws IOException {
		Properties facts = new Properties();
		if (Files.exists(dir.resolve("facts"))) {
			try (var in = Files.newBufferedReader(dir.resolve("facts"))) {
				facts.load(in);
			}
		}
		return facts;
	}
}
