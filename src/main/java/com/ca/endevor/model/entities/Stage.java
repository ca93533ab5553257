package com.ca.endevor.model.entities;

/** A stage of an environment; its name is its sequence number, 1 being the entry stage. */
public class Stage extends EndevorModelEntity {

	public Stage(String number) {
		super(number);
	}

	public String getSequenceNumberAsString() {
		return name;
	}
}
