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
		case "retrieve": // the current source; with signout, signs the element out to the user
			Path dir = element(q, true);
			if (q.containsKey("signout")) {
				signout(dir, q.get("user"));
			}
			return Files.readString(dir.resolve("" + level(dir)));
		case "add": // a new level at the entry stage, from the content, a data set member or a USS file
			q.put("stg", rows(inv().resolve(q.get("env")), 1).get(0));
			dir = element(q, false);
			signout(dir, q.get("user"));
			String from = q.containsKey("uss") ? "uss/" + q.get("uss")
					: q.containsKey("dsn") ? "datasets/" + q.get("dsn") + "/" + q.getOrDefault("member", "") : null;
			int level = level(dir) + 1;
			Files.writeString(dir.resolve("" + level), from == null ? q.get("body") : Files.readString(data.resolve(from)));
			Properties facts = facts(dir);
			facts.setProperty("lvl." + level, String.join("\t", java.time.LocalDate.now().toString(), q.get("user"),
					q.getOrDefault("ccid", ""), q.getOrDefault("comment", "")));
			store(dir, facts);
			return "" + level;
		}
		throw new IOException("Unknown operation " + op);
	}

	static Path element(Map<String, String> q, boolean exists) throws IOException {
		Path dir = inv().resolve(String.join("/", q.get("env"), q.get("stg"), q.get("sys"), q.get("sub"), q.get("typ"), q.get("ele")));
		if (exists && level(dir) == 0) {
			throw new IOException("No element " + q.get("ele") + " at " + q.get("env") + "/" + q.get("stg"));
		}
		return dir;
	}

	static void signout(Path dir, String user) throws IOException {
		Properties facts = facts(dir);
		String owner = facts.getProperty("signout", user);
		if (!owner.equals(user)) {
			throw new IOException(dir.getFileName() + " is signed out to " + owner);
		}
		facts.setProperty("signout", user);
		store(dir, facts);
	}

	static void store(Path dir, Properties facts) throws IOException {
		Files.createDirectories(dir);
		try (var out = Files.newBufferedWriter(dir.resolve("facts"))) {
			facts.store(out, null);
		}
	}

	static Path inv() {
		return data.resolve("inv");
	}

	static List<String> rows(Path root, int depth) throws IOException {
		try (Stream<Path> s = Files.find(root, depth, (p, a) -> !p.equals(root) && root.relativize(p).getNameCount() == depth && a.isDirectory())) {
			return s.map(p -> root.relativize(p).toString().replace('/', '\t')).sorted().toList();
		}
	}

	static boolean matches(String name, String pattern) {
		return pattern == null || pattern.isBlank() || name.matches(pattern.trim().replace("*", ".*").replace("?", "."));
	}

	static String extension(String type) throws IOException {
		return Files.readAllLines(data.resolve("types")).stream().filter(l -> l.startsWith(type + "\t")).findFirst().get().split("\t")[1];
	}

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
