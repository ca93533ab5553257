/*
 * Environment whose stages are keyed by number in insertion order; adding a duplicate stage is
 * ignored.
 */
package com.ca.endevor.model.entities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Environment extends EndevorModelEntity {

	private final Map<String, Stage> stages = new LinkedHashMap<>();

	public Environment(String name) {
		super(name);
	}

	public void addStage(String number) {
		stages.computeIfAbsent(number, Stage::new);
	}

	public List<Stage> getStages() {
		return List.copyOf(stages.values());
	}

	/**
	 * The first stage added; with no stages, get(0) throws.
	 */
	public Stage findEntryStage() {
		return getStages().get(0);
	}
}
