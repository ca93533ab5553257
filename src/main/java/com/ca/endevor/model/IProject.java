package com.ca.endevor.model;

/** A project as the command handler collects it. */
public interface IProject {

	String getName();
}
