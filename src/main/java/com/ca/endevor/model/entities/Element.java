/*
 * Server element with type, level, component flag and owning project. Equality and hashing ignore
 * level, so copies of one element at different levels compare equal.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;

public class Element extends BaseElement {

	private final Type type;
	private final int level;
	private final boolean usingComponents;
	private final Project project;
	/**
	 * Copy of this element at a newer stage, set only from a list row that names one.
	 */
	private Element outOfSyncElement;

	public Element(String name, LocationDescriptor location, Type type, int level, boolean usingComponents,
			Project project) {
		super(name, location);
		this.type = type;
		this.level = level;
		this.usingComponents = usingComponents;
		this.project = project;
	}

	public Type getType() {
		return type;
	}

	public int getLevel() {
		return level;
	}

	public boolean isUsingComponents() {
		return usingComponents;
	}

	public Project getProject() {
		return project;
	}

	public Element getOutOfSyncElement() {
		return outOfSyncElement;
	}

	public void setOutOfSyncElement(Element outOfSyncElement) {
		this.outOfSyncElement = outOfSyncElement;
	}

	/**
	 * Name plus type extension, for example PROG and "cbl" give "PROG.cbl".
	 */
	public String getFileName() {
		return name + "." + type.getExtension();
	}

	/**
	 * Equal when name, type name and location match under isSameLocation with all four flags true.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Element && name.equals(((Element) o).name)
				&& type.getName().equals(((Element) o).type.getName())
				&& location.isSameLocation(((Element) o).location, true, true, true, true);
	}

	/**
	 * Uses the name only, which equal elements always share.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + " (" + type + ") " + location + " level " + level;
	}
}
