/*
 * Element type with the file extension used for local file names.
 */
package com.ca.endevor.model.entities;

import java.util.List;

public class Type extends EndevorModelEntity {

	private final String extension;

	public Type(String name, String extension) {
		super(name);
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * First type whose extension matches ignoring case, so "CBL" finds "cbl"; returns null for a
	 * null list or no match.
	 */
	public static Type getTypeBaseOnExtension(String extension, List<Type> types) {
		if (types != null) {
			for (Type type : types) {
				if (type.extension.equalsIgnoreCase(extension)) {
					return type;
				}
			}
		}
		return null;
	}
}
