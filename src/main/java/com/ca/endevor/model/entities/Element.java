package com.ca.endevor.model.entities;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;

/** An element (source member) at its location, at its current level. */
public class Element extends BaseElement {

	private final Type type;
	private final int level;
	private final boolean usingComponents;
	private final Project project;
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

	/** The name of the element's local file: ELEMENT.extension of its type. */
	public String getFileName() {
		return name + "." + type.getExtension(); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Element && name.equals(((Element) o).name)
				&& type.getName().equals(((Element) o).type.getName())
				&& location.isSameLocation(((Element) o).location, true, true, true, true);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + " (" + type + ") " + location + " level " + level; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
