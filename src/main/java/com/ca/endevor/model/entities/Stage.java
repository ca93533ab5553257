/*
 * Stage entity whose name is the stage number, also returned as the sequence string.
 */
package com.ca.endevor.model.entities;

public class Stage extends EndevorModelEntity {

	public Stage(String number) {
		super(number);
	}

	public String getSequenceNumberAsString() {
		return name;
	}
}
