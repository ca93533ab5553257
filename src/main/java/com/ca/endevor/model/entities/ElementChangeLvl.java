/*
 * Entity named by a row of text, with a flag for whether it is a component.
 */
package com.ca.endevor.model.entities;

public class ElementChangeLvl extends EndevorModelEntity {

	private final boolean component;

	public ElementChangeLvl(String row, boolean component) {
		super(row);
		this.component = component;
	}

	public boolean isComponent() {
		return component;
	}
}
