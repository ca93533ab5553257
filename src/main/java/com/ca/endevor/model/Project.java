package com.ca.endevor.model;

import com.ca.endevor.model.ui.LocationDescriptor;

import org.eclipse.core.resources.ResourcesPlugin;

/** A project over a location of the server, with its same-named workspace project for local files. */
public class Project implements IProject {

	private final String name;
	private final Connection connection;
	private final String ccid;
	private final String comment;
	private final LocationDescriptor location;
	private final String elementPattern;
	private final String typePattern;
	private final boolean filterByLocation;
	private String contextPackage;

	public Project(String name, Connection connection, String ccid, String comment, LocationDescriptor location,
			String elementPattern, String typePattern, boolean filterByLocation) {
		this.name = name;
		this.connection = connection;
		this.ccid = ccid;
		this.comment = comment;
		this.location = location;
		this.elementPattern = elementPattern;
		this.typePattern = typePattern;
		this.filterByLocation = filterByLocation;
	}

	@Override
	public String getName() {
		return name;
	}

	public Connection getConnectionObject() {
		return connection;
	}

	public String getCcid() {
		return ccid;
	}

	public String getComment() {
		return comment;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public String getElementPattern() {
		return elementPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	public boolean isFilterByLocation() {
		return filterByLocation;
	}

	public String getContextPackage() {
		return contextPackage;
	}

	public void setContextPackage(String contextPackage) {
		this.contextPackage = contextPackage;
	}

	public org.eclipse.core.resources.IProject getWorkspaceProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** A project is active while its workspace project is open. */
	public boolean isActive() {
		return getWorkspaceProject().isOpen();
	}

	/** Every project here is a location project (type 0), never a search project. */
	public int getProjectType() {
		return 0;
	}

	public boolean isSearchProject() {
		return false;
	}

	public String getOriginalSearchProjectName() {
		return name;
	}

	/** A copy of the project's location with the entry stage of its environment. */
	public LocationDescriptor getLocationWithEntryStage() {
		LocationDescriptor entry = location.copy();
		entry.setStage(entry.getEnvironment().findEntryStage());
		return entry;
	}

	@Override
	public String toString() {
		return name + " [" + location + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
