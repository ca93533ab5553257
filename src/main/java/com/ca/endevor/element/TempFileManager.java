/*
 * Singleton registry that maps each local workspace file to its tracking entry.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.entities.Element;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public final class TempFileManager {

	private static final TempFileManager INSTANCE = new TempFileManager();

	private final Map<IFile, ListingMapperEntry> entries = new HashMap<>();

	public static TempFileManager getInstance() {
		return INSTANCE;
	}

	public void register(IFile file, ListingMapperEntry entry) {
		entries.put(file, entry);
	}

	/**
	 * Returns the live map, so callers may change it, as deleteElements does by removing entries.
	 */
	public Map<IFile, ListingMapperEntry> getEntries() {
		return entries;
	}

	public ListingMapperEntry getListingMapperEntry(IFile file) {
		return entries.get(file);
	}

	public Element getEditElement(IFile file) {
		ListingMapperEntry entry = entries.get(file);
		return entry == null ? null : entry.getElement();
	}

	public IFile getFile(Element element) {
		// Linear search for the first file whose entry's element is equal; returns null when none
		// matches. If several files match, which one is found follows HashMap order.
		return entries.keySet().stream().filter(file -> entries.get(file).getElement().equals(element)).findFirst().orElse(null);
	}
}
