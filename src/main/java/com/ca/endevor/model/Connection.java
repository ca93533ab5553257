package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorSystem;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Subsystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the SCM server, whose address is the preference {@link #PREF_SERVER_URL}. One POST
 * per operation: the parameters in the query, content in the body, plain text back; an error is a
 * 4xx status with its message.
 */
public class Connection {

	public static final String PREF_SERVER_URL = "pref_server_url"; //$NON-NLS-1$

	private final HttpClient client = HttpClient.newHttpClient();
	private List<String[]> inventory;
	private Map<String, Environment> environments;

	public String getConnectionName() {
		return UIPlugin.getDefault().getPreferenceStore().getString(PREF_SERVER_URL);
	}

	/** Calls an operation with name/value pairs; the user is always sent. */
	public String call(String operation, String content, String... params) throws IOException {
		StringBuilder query = new StringBuilder("?user=").append(encode(System.getProperty("user.name"))); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(getConnectionName() + "/" + operation + query)) //$NON-NLS-1$
				.POST(HttpRequest.BodyPublishers.ofString(content == null ? "" : content)).build(); //$NON-NLS-1$
		try {
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new IOException(response.body());
			}
			return response.body();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8); //$NON-NLS-1$
	}

	private static List<String[]> rows(String text) {
		List<String[]> rows = new ArrayList<>();
		for (String line : text.split("\n")) { //$NON-NLS-1$
			if (!line.isEmpty()) {
				rows.add(line.split("\t")); //$NON-NLS-1$
			}
		}
		return rows;
	}

	/** The environments with their stages in map order, read once from the server's inventory. */
	public synchronized List<Environment> getEnvironments() throws IOException {
		if (environments == null) {
			inventory = rows(call("inventory", null)); //$NON-NLS-1$
			environments = new LinkedHashMap<>();
			for (String[] row : inventory) {
				Environment env = environments.computeIfAbsent(row[0], Environment::new);
				if (env.getStages().stream().noneMatch(s -> s.getName().equals(row[1]))) {
					env.getStages().add(new Stage(row[1]));
				}
			}
		}
		return new ArrayList<>(environments.values());
	}

	public Environment findEnvironment(String name) {
		try {
			getEnvironments();
		} catch (IOException e) {
			UIPlugin.logError(e);
			return null;
		}
		return environments.get(name);
	}

	public EndevorSystem findSystem(String env, String system) {
		return findEnvironment(env) != null && inventory.stream().anyMatch(r -> r[0].equals(env) && r[2].equals(system))
				? new EndevorSystem(system) : null;
	}

	public Subsystem findSubSystem(String env, String system, String subsystem) {
		return findSystem(env, system) != null && inventory.stream()
				.anyMatch(r -> r[0].equals(env) && r[2].equals(system) && r[3].equals(subsystem))
						? new Subsystem(subsystem) : null;
	}

	public List<Type> loadAndGetTypes(String env, String stage, String system) {
		List<Type> types = new ArrayList<>();
		try {
			for (String[] row : rows(call("types", null, "env", env, "stg", stage, "sys", system))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				types.add(new Type(row[0], row[1]));
			}
		} catch (IOException e) {
			UIPlugin.logError(e);
		}
		return types;
	}

	/**
	 * The project's elements that match its patterns, at its location and, without the location
	 * filter, up the map. A row: env, stage, system, subsystem, type, extension, element, level,
	 * component flag, then the stage and level of an out-of-sync counterpart or "-".
	 */
	public List<Element> listElements(Project project) throws IOException {
		LocationDescriptor loc = project.getLocation();
		List<Element> elements = new ArrayList<>();
		for (String[] r : rows(call("list", null, "env", loc.getEnvironmentName(), //$NON-NLS-1$ //$NON-NLS-2$
				"stg", loc.getStage().getName(), "ele", project.getElementPattern(), "typ", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				project.getTypePattern(), "up", String.valueOf(!project.isFilterByLocation())))) { //$NON-NLS-1$
			Type type = new Type(r[4], r[5]);
			Element element = new Element(r[6], location(r, r[1]), type, Integer.parseInt(r[7]), r[8].equals("1"), //$NON-NLS-1$
					project);
			if (!r[9].equals("-")) { //$NON-NLS-1$
				element.setOutOfSyncElement(
						new Element(r[6], location(r, r[9]), type, Integer.parseInt(r[10]), false, project));
			}
			elements.add(element);
		}
		return elements;
	}

	private LocationDescriptor location(String[] row, String stage) {
		LocationDescriptor loc = new LocationDescriptor(this, findEnvironment(row[0]), new Stage(stage));
		loc.setSystem(new EndevorSystem(row[2]));
		loc.setSubsystem(new Subsystem(row[3]));
		return loc;
	}
}
