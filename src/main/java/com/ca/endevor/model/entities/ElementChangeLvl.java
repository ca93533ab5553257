package com.ca.endevor.model.entities;

/** One level of an element or of its component list: level, date, user, CCID, comment. */
public class ElementChangeLvl extends EndevorModelEntity {

	private final boolean component;

	/** @param row the server's summary row, its fields separated by tabs */
	public ElementChangeLvl(String row, boolean component) {
		super(row);
		this.component = component;
	}

	public boolean isComponent() {
		return component;
	}

	@Override
	public String toString() {
		return String.join("  ", name.split("\t")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
