package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

/** A place on the server's host (data set or USS directory) reached through a connection. */
public class ESEDirectory {

	private final Connection repo;

	public ESEDirectory(Connection repo) {
		this.repo = repo;
	}

	public Connection getRepo() {
		return repo;
	}
}
