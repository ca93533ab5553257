// Stand-in for the SCM server, which can't be had here: an HTTP server keeping its inventory under
// DATA_DIR/inv/ENV/STAGE/SYSTEM/SUBSYSTEM/TYPE/ELEMENT/ (a file per level and "facts"). One POST per
// operation, parameters in the query. Run: java stubs/ScmServer.java DATA_DIR PORT
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

public class ScmServer {

	static Path data;

	public static void main(String[] args) throws IOException {
		data = Path.of(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> q = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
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
		if (q.containsKey("pkg")) { // records the action on the element in the package instead
			Files.writeString(data.resolve(q.get("pkg") + ".package"), op + " " + inv().relativize(element(q, true)) + "\n", CREATE, APPEND);
			return "";
		}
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
							"" + level(dir), Files.exists(dir.resolve("components")) ? "1" : "0",
							synced ? "-" : base[0], "" + up));
				}
			}
			return String.join("\n", out);
		case "retrieve": // the current source; with signout, signs the element out to the user
			Path dir = element(q, true);
			if (q.containsKey("signout")) {
				signout(dir, q.get("user"));
			}
			return source(dir);
		case "add": // a new level at the entry stage, from the content, a data set member or a USS file
			q.put("stg", rows(inv().resolve(q.get("env")), 1).get(0));
			dir = element(q, false);
			signout(dir, q.get("user"));
			String from = q.containsKey("uss") ? "uss/" + q.get("uss")
					: q.containsKey("dsn") ? "datasets/" + q.get("dsn") + "/" + q.getOrDefault("member", "") : null;
			return put(dir, from == null ? q.get("body") : Files.readString(data.resolve(from)), q);
		case "move": // a new level at the next stage up the map; refused at the last stage
			dir = element(q, true);
			List<String> stages = rows(inv().resolve(q.get("env")), 1);
			int next = stages.indexOf(q.get("stg")) + 1;
			if (next == stages.size()) {
				throw new IOException(q.get("ele") + " is at the last stage " + q.get("stg"));
			}
			String source = source(dir);
			delete(dir);
			q.put("stg", stages.get(next));
			return put(element(q, false), source, q);
		case "delete":
			delete(element(q, true));
			return "";
		case "signin": // releases the signout
			dir = element(q, true);
			Properties facts = facts(dir);
			facts.remove("signout");
			store(dir, facts);
			return "";
		case "copy": // the current source as member ELEMENT of the data set dsn
			Path member = data.resolve("datasets/" + q.get("dsn") + "/" + q.get("ele"));
			Files.createDirectories(member.getParent());
			Files.writeString(member, source(element(q, true)));
			return "";
		case "generate": // a listing and a new level of the component list: the names in COPY lines
			dir = element(q, true);
			source = source(dir);
			put(dir.resolve("components"), source.lines().map(String::trim).filter(l -> l.startsWith("COPY "))
					.map(l -> l.substring(5).replace(".", "").trim()).collect(Collectors.joining("\n")), q);
			Files.writeString(dir.resolve("components/listing"), "LISTING OF " + inv().relativize(dir) + " LEVEL " + level(dir) + "\n" + source);
			return "";
		case "print": // 1 source, 3 master, 4 history, 5 changes, 6 summary; 7-10 those of the components, 11 the listing
			dir = element(q, true);
			int kind = Integer.parseInt(q.get("kind"));
			if (kind > 6) {
				dir = dir.resolve("components");
				if (level(dir) == 0) {
					throw new IOException(q.get("ele") + " was never generated");
				}
				kind = kind == 7 ? 1 : kind - 4;
			}
			int last = level(dir);
			facts = facts(dir);
			if (kind == 1 || kind == 7) {
				return kind == 1 ? source(dir) : Files.readString(dir.resolve("listing"));
			}
			if (kind == 3) {
				return inv().relativize(dir) + " level " + last + "\n" + facts;
			}
			if (kind == 5) {
				List<String> before = last > 1 ? Files.readAllLines(dir.resolve("" + (last - 1))) : List.of();
				return source(dir).lines().filter(l -> !before.contains(l)).collect(Collectors.joining("\n"));
			}
			out = new ArrayList<>();
			for (int l = 1; l <= last; l++) {
				out.add(l + "\t" + facts.getProperty("lvl." + l, ""));
				if (kind == 4) {
					out.add(Files.readString(dir.resolve("" + l)));
				}
			}
			return String.join("\n", out);
		case "listings": // the elements that hold a generate listing
			return rows(inv(), 7).stream().map(r -> r.replace("\tcomponents", "").replace('\t', '/')).collect(Collectors.joining("\n"));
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

	static String source(Path dir) throws IOException {
		return Files.readString(dir.resolve("" + level(dir)));
	}

	static String put(Path dir, String content, Map<String, String> q) throws IOException {
		int level = level(dir) + 1;
		Properties facts = facts(dir);
		facts.setProperty("lvl." + level, String.join("\t", java.time.LocalDate.now().toString(), q.get("user"),
				q.getOrDefault("ccid", ""), q.getOrDefault("comment", "")));
		if (q.containsKey("base")) {
			facts.setProperty("base", q.get("base"));
		}
		store(dir, facts);
		Files.writeString(dir.resolve("" + level), content);
		return "" + level;
	}

	static void delete(Path dir) throws IOException {
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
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

	static int level(Path dir) {
		int level = 0;
		while (Files.exists(dir.resolve("" + (level + 1)))) {
			level++;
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
