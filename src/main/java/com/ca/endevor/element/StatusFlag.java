package com.ca.endevor.element;

/** Status of a retrieved local file against what was retrieved and what the server holds now. */
public enum StatusFlag {
	FILE_CHANGED, NOT_SYNCHRONIZED
}
