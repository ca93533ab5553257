/*
 * Sends HTTP POST requests to the server URL in the plugin preferences and parses tab-separated
 * reply lines into rows. The inventory rows are loaded once and cached. They build the environment
 * map with stages and also answer system and subsystem lookups.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.entities.EndevorSystem;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Subsystem;
import com.ca.endevor.model.entities.Type;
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
import java.util.stream.Collectors;

public class Connection {

	private final HttpClient client = HttpClient.newHttpClient();
	private final Map<String, Environment> environments = new LinkedHashMap<>();
	/**
	 * Cached inventory rows: environment, stage, system, subsystem. It stays null until a load
	 * succeeds.
	 */
	private List<String[]> inventory;

	public String getConnectionName() {
		return UIPlugin.getDefault().getPreferenceStore().getString("pref_server_url");
	}

	/**
	 * The URL is base URL, "/", operation, then a query that starts with the local user name.
	 * Params are read as name/value pairs, and a pair with a null value is skipped. Values are
	 * URL-encoded as UTF-8. The body is content, or empty when content is null. Any status other
	 * than 200 throws an IOException carrying the reply body.
	 */
	public String call(String operation, String content, String... params) throws IOException {
		String query = "?user=" + System.getProperty("user.name");
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				query += "&" + params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8);
			}
		}
		try {
			HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(getConnectionName() + "/" + operation + query))
					.POST(HttpRequest.BodyPublishers.ofString(content == null ? "" : content)).build(), HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new IOException(response.body());
			}
			return response.body();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Splits the reply into lines, skips empty lines and splits each line on tabs; "A\t1\n\nB\t2"
	 * gives [A,1] and [B,2].
	 */
	public static List<String[]> rows(String answer) {
		return answer.lines().filter(line -> !line.isEmpty()).map(line -> line.split("\t")).collect(Collectors.toList());
	}

	/**
	 * If the inventory call throws, inventory stays null, so the next call tries again. Stages are
	 * kept in first-seen order per environment, and a fresh list is returned each time.
	 */
	public List<Environment> getEnvironments() throws IOException {
		if (inventory == null) {
			inventory = rows(call("inventory", null));
			for (String[] row : inventory) {
				environments.computeIfAbsent(row[0], Environment::new).addStage(row[1]);
			}
		}
		return new ArrayList<>(environments.values());
	}

	/**
	 * A failed load is logged and ends in a null result because the map stays empty.
	 */
	public Environment findEnvironment(String name) {
		try {
			getEnvironments();
		} catch (IOException e) {
			UIPlugin.logError(e);
		}
		return environments.get(name);
	}

	public EndevorSystem findSystem(String env, String system) {
		return holds(env, system, null) ? new EndevorSystem(system) : null;
	}

	public Subsystem findSubSystem(String env, String system, String subsystem) {
		return holds(env, system, subsystem) ? new Subsystem(subsystem) : null;
	}

	/**
	 * A null subsystem matches any subsystem. Stage is not checked, and a null environment stops
	 * the check before the rows are read.
	 */
	private boolean holds(String env, String system, String subsystem) {
		return findEnvironment(env) != null && inventory.stream()
				.anyMatch(r -> r[0].equals(env) && r[2].equals(system) && (subsystem == null || r[3].equals(subsystem)));
	}

	/**
	 * Each row is a type name and extension. A failed call is logged and yields an empty list.
	 */
	public List<Type> loadAndGetTypes(String env, String stage, String system) {
		List<Type> types = new ArrayList<>();
		try {
			for (String[] row : rows(call("types", null, "env", env, "stg", stage, "sys", system))) {
				types.add(new Type(row[0], row[1]));
			}
		} catch (IOException e) {
			UIPlugin.logError(e);
		}
		return types;
	}
}
