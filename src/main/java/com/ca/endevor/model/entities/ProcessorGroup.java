/*
 * Named processor group with no extra state.
 */
package com.ca.endevor.model.entities;

public class ProcessorGroup extends EndevorModelEntity {

	public ProcessorGroup(String name) {
		super(name);
	}
}
