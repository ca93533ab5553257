package com.ca.endevor.ui;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UIPlugin extends AbstractUIPlugin {

	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.ca.endevor.ui.UIPlugin");

	private static UIPlugin plugin;

	public UIPlugin() {
		plugin = this;
	}

	public static UIPlugin getDefault() {
		return plugin;
	}

	public static String bind(String key) {
		return TEXTS.getString(key);
	}

	public static String bind(String key, String arg) {
		return NLS.bind(bind(key), arg);
	}

	public static void logError(Throwable e) {
		getDefault().getLog().log(Status.error(String.valueOf(e.getMessage()), e));
	}

	public static IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
