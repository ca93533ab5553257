/*
 * Data set location; name holds the member.
 */
package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;

public class ESEDsname extends ESEDirectory {

	private final String dsname;

	public ESEDsname(Connection repo, String dsname, String name) {
		super(repo, name);
		this.dsname = dsname;
	}

	public String getDsname() {
		return dsname;
	}

	/**
	 * True when there is no member name, that is null or empty.
	 */
	public boolean isSequential() {
		return getName() == null || getName().isEmpty();
	}
}
