/*
 * Named subsystem entity with no extra state.
 */
package com.ca.endevor.model.entities;

public class Subsystem extends EndevorModelEntity {

	public Subsystem(String name) {
		super(name);
	}
}
