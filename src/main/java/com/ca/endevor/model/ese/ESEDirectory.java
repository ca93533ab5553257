package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEDirectory {

	private final Connection repo;

	public ESEDirectory(Connection repo) {
		this.repo = repo;
	}

	public Connection getRepo() {
		return repo;
	}
}
