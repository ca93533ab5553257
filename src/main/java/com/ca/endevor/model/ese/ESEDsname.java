package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEDsname extends ESEDirectory {

	private final String dsname;
	private final String name;

	public ESEDsname(Connection repo, String dsname, String name) {
		super(repo);
		this.dsname = dsname;
		this.name = name;
	}

	public String getDsname() {
		return dsname;
	}

	public String getName() {
		return name;
	}

	public boolean isSequential() {
		return name == null || name.isEmpty();
	}
}
