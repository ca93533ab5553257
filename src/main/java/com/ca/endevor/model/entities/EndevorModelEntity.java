/*
 * Base entity with an immutable name; toString returns the name for display.
 */
package com.ca.endevor.model.entities;

public abstract class EndevorModelEntity {

	protected final String name;

	protected EndevorModelEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
