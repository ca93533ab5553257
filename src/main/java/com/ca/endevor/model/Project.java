/*
 * Project bound to a server location with element and type filters, and to the workspace project
 * of the same name. getElements sends a list request each time it is called and maps each reply
 * row to an Element. A newer copy at another stage, when the row names one, is attached to the
 * element as its out-of-sync element.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorSystem;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Subsystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;

public class Project implements IProject {

	private final String name;
	private final Connection connection;
	private final LocationDescriptor location;
	private final String elementPattern;
	private final String typePattern;
	private final boolean filterByLocation;
	private String contextPackage;

	public Project(String name, Connection connection, LocationDescriptor location, String elementPattern,
			String typePattern, boolean filterByLocation) {
		this.name = name;
		this.connection = connection;
		this.location = location;
		this.elementPattern = elementPattern;
		this.typePattern = typePattern;
		this.filterByLocation = filterByLocation;
	}

	/**
	 * Row columns: 1 stage, 2 system, 3 subsystem, 4 type name, 5 extension, 6 element name, 7
	 * level, 8 "1" for using components, 9 newer stage or "-", 10 newer level. up is sent as the
	 * negation of filterByLocation.
	 */
	public List<Element> getElements() throws IOException {
		List<Element> elements = new ArrayList<>();
		for (String[] r : Connection.rows(connection.call("list", null, "env", location.getEnvironmentName(), "stg",
				location.getStage().getName(), "ele", elementPattern, "typ", typePattern, "up", "" + !filterByLocation))) {
			Type type = new Type(r[4], r[5]);
			Element element = new Element(r[6], location(r, r[1]), type, Integer.parseInt(r[7]), r[8].equals("1"), this);
			if (!r[9].equals("-")) {
				element.setOutOfSyncElement(new Element(r[6], location(r, r[9]), type, Integer.parseInt(r[10]), false, this));
			}
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Uses the project's environment with the row's stage, system and subsystem.
	 */
	private LocationDescriptor location(String[] row, String stage) {
		LocationDescriptor loc = new LocationDescriptor(connection, location.getEnvironment(), new Stage(stage));
		loc.setSystem(new EndevorSystem(row[2]));
		loc.setSubsystem(new Subsystem(row[3]));
		return loc;
	}

	@Override
	public String getName() {
		return name;
	}

	public Connection getConnectionObject() {
		return connection;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public String getContextPackage() {
		return contextPackage;
	}

	public void setContextPackage(String contextPackage) {
		this.contextPackage = contextPackage;
	}

	/**
	 * Looked up by name on each call; the project may not exist yet.
	 */
	public org.eclipse.core.resources.IProject getWorkspaceProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public boolean isActive() {
		return getWorkspaceProject().isOpen();
	}

	public int getProjectType() {
		return 0;
	}

	public boolean isSearchProject() {
		return false;
	}

	public String getOriginalSearchProjectName() {
		return name;
	}

	/**
	 * Copies the location and sets its stage to the environment's first stage in inventory order.
	 */
	public LocationDescriptor getLocationWithEntryStage() {
		LocationDescriptor entry = location.copy();
		entry.setStage(entry.getEnvironment().findEntryStage());
		return entry;
	}

	@Override
	public String toString() {
		return name + " [" + location + "]";
	}
}
