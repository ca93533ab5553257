/*
 * Holds the wizard titles that NLS.initializeMessages copies from the
 * com.ca.endevor.ui.wizards.messages bundle into the fields of matching names when the class
 * loads.
 */
package com.ca.endevor.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ca.endevor.ui.wizards.messages";

	public static String AddElementWizard_title;
	public static String AddElementInfoPage_title;
	public static String EndevorSourceFilePage_title;
	public static String NewProjectWizard_title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
