/*
 * Minimal project contract exposing only a name, implemented by Project.
 */
package com.ca.endevor.model;

public interface IProject {

	String getName();
}
