/*
 * File-system path location on a connection, with a file name.
 */
package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEUSSPath extends ESEDirectory {

	private final String path;

	public ESEUSSPath(Connection repo, String path, String name) {
		super(repo, name);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
