/*
 * Marks a tracked file as edited locally or behind the server's level.
 */
package com.ca.endevor.element;

public enum StatusFlag {
	FILE_CHANGED, NOT_SYNCHRONIZED
}
