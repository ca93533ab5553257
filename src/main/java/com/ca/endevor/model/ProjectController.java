/*
 * Singleton holding the shared connection and the list of projects. createProject makes sure a
 * workspace project exists and is open before it registers the new project.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public final class ProjectController {

	private static final ProjectController INSTANCE = new ProjectController();

	private final Connection connection = new Connection();
	private final List<Project> projects = new ArrayList<>();

	public static ProjectController getInstance() {
		return INSTANCE;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Returns the live list; deleteElements removes projects from it directly.
	 */
	public List<Project> getProjects() {
		return projects;
	}

	/**
	 * Returns the first project with that name, or null.
	 */
	public IProject getProject(String name) {
		return projects.stream().filter(project -> project.getName().equals(name)).findFirst().orElse(null);
	}

	public boolean contains(String name) {
		return getProject(name) != null;
	}

	/**
	 * A project is added only when creating and opening its workspace project succeed; on failure
	 * the error is logged and false is returned. Duplicate names are not checked here.
	 */
	public boolean createProject(String name, Connection repository, String ccid, String comment,
			LocationDescriptor location, String elementPattern, String typePattern, boolean filterByLocation) {
		Project project = new Project(name, repository, location, elementPattern, typePattern,
				filterByLocation);
		try {
			if (!project.getWorkspaceProject().exists()) {
				project.getWorkspaceProject().create(null);
			}
			project.getWorkspaceProject().open(null);
		} catch (CoreException e) {
			UIPlugin.logError(e);
			return false;
		}
		projects.add(project);
		return true;
	}
}
