/*
 * Named system entity with no extra state.
 */
package com.ca.endevor.model.entities;

public class EndevorSystem extends EndevorModelEntity {

	public EndevorSystem(String name) {
		super(name);
	}
}
