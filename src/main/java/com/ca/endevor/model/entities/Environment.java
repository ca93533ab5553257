package com.ca.endevor.model.entities;

import java.util.ArrayList;
import java.util.List;

public class Environment extends EndevorModelEntity {

	private final List<Stage> stages = new ArrayList<>();

	public Environment(String name) {
		super(name);
	}

	public List<Stage> getStages() {
		return stages;
	}

	/** The stages are held in the order of the map, so the first is the entry stage. */
	public Stage findEntryStage() {
		return stages.get(0);
	}
}
