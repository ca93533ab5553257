package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEUSSPath extends ESEDirectory {

	private final String path;
	private final String name;

	public ESEUSSPath(Connection repo, String path, String name) {
		super(repo);
		this.path = path;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}
}
