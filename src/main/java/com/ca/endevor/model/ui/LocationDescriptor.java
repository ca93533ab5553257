/*
 * Names a place in the repository: a connection that never changes, an environment and a stage
 * given at construction, and a system and subsystem that may be added later by setters. Places are
 * compared and printed level by level through entity names.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.EndevorSystem;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Subsystem;

public class LocationDescriptor {

	private final Connection repository;
	private Environment environment;
	private Stage stage;
	private EndevorSystem system;
	private Subsystem subsystem;

	public LocationDescriptor(Connection repository, Environment environment, Stage stage) {
		this.repository = repository;
		this.environment = environment;
		this.stage = stage;
	}

	/**
	 * The copy is shallow: it refers to the same connection and entity objects, so a setter called
	 * on either descriptor leaves the other unchanged.
	 */
	public LocationDescriptor copy() {
		LocationDescriptor copy = new LocationDescriptor(repository, environment, stage);
		copy.system = system;
		copy.subsystem = subsystem;
		return copy;
	}

	public Connection getRepository() {
		return repository;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public EndevorSystem getSystem() {
		return system;
	}

	public void setSystem(EndevorSystem system) {
		this.system = system;
	}

	public Subsystem getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(Subsystem subsystem) {
		this.subsystem = subsystem;
	}

	public String getEnvironmentName() {
		return name(environment);
	}

	public String getSystemName() {
		return name(system);
	}

	/**
	 * Each flag turns on the check for one level, and with all flags false the result is true. The
	 * check is one-sided. With sys set, a receiver that has no system matches any other
	 * descriptor, but a receiver with system FINANCE fails against one whose system is null.
	 */
	public boolean isSameLocation(LocationDescriptor other, boolean env, boolean stg, boolean sys, boolean sub) {
		return (!env || same(environment, other.environment)) && (!stg || same(stage, other.stage))
				&& (!sys || same(system, other.system)) && (!sub || same(subsystem, other.subsystem));
	}

	private static boolean same(EndevorModelEntity mine, EndevorModelEntity other) {
		return mine == null || other != null && mine.getName().equals(other.getName());
	}

	private static String name(EndevorModelEntity entity) {
		return entity == null ? null : entity.getName();
	}

	@Override
	public String toString() {
		// With names DEV and 1 and no system this prints DEV/1. System and subsystem, when set,
		// are appended through their own toString, not through getName.
		return getEnvironmentName() + "/" + name(stage) + (system == null ? "" : "/" + system)
				+ (subsystem == null ? "" : "/" + subsystem);
	}
}
