/*
 * Names a location held on a given connection; subclasses add a data set or a path.
 */
package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEDirectory {

	private final Connection repo;
	private final String name;

	public ESEDirectory(Connection repo, String name) {
		this.repo = repo;
		this.name = name;
	}

	public Connection getRepo() {
		return repo;
	}

	public String getName() {
		return name;
	}
}
