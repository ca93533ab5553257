/*
 * Holds texts that NLS.initializeMessages copies from the com.ca.endevor.ui.messages bundle into
 * the static fields of matching names when the class loads.
 */
package com.ca.endevor.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ca.endevor.ui.messages";

	public static String Move_ActOptDialog_msg_comment_mixedQuotes;
	public static String Move_ActOptDialog_msg_ccid_mixedQuotes;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
