/*
 * Base for entities placed at a location; system and subsystem are read through that location.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.ui.LocationDescriptor;

public abstract class BaseElement extends EndevorModelEntity {

	protected final LocationDescriptor location;

	protected BaseElement(String name, LocationDescriptor location) {
		super(name);
		this.location = location;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public EndevorSystem getSystem() {
		return location.getSystem();
	}

	public Subsystem getSubsystem() {
		return location.getSubsystem();
	}
}
