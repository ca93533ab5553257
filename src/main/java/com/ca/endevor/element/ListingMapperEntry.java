/*
 * Tracking record for one local file: the element it came from, plus the level and source text
 * recorded when the file was retrieved, added or reverted.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.entities.Element;

import java.util.EnumSet;
import java.util.Set;

public class ListingMapperEntry {

	private final Element element;
	private int level;
	private String source;
	/**
	 * Live set that callers add flags to directly; reset clears it.
	 */
	private final Set<StatusFlag> fileStatus = EnumSet.noneOf(StatusFlag.class);
	private boolean unsourced;

	public ListingMapperEntry(Element element, int level, String source) {
		this.element = element;
		this.level = level;
		this.source = source;
	}

	public Element getElement() {
		return element;
	}

	public int getLevel() {
		return level;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Re-baselines the entry to a new level and source and drops every status flag and the
	 * unsourced mark.
	 */
	public void reset(int newLevel, String newSource) {
		level = newLevel;
		source = newSource;
		fileStatus.clear();
		unsourced = false;
	}

	public Set<StatusFlag> getFileStatus() {
		return fileStatus;
	}

	public boolean isUnsourced() {
		return unsourced;
	}

	public void setUnsourced(boolean unsourced) {
		this.unsourced = unsourced;
	}
}
