/*
 * Plugin activator, shared through a static instance. On start it binds command handlers to the
 * workbench's commands. It also provides text lookup from a resource bundle, error logging and
 * access to the active workbench page.
 */
package com.ca.endevor.ui;

import com.ca.endevor.commands.ElementCommandHandler;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UIPlugin extends AbstractUIPlugin {

	/**
	 * The bundle loads together with the class, so a missing bundle makes the class fail to
	 * initialize.
	 */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.ca.endevor.ui.UIPlugin");

	private static UIPlugin plugin;

	public UIPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Each command whose id carries this prefix gets its own new ElementCommandHandler. The
		// ids are scanned only once, here, so a command defined after start gets no handler from
		// this loop.
		for (Object id : PlatformUI.getWorkbench().getService(ICommandService.class).getDefinedCommandIds()) {
			if (id.toString().startsWith("com.ca.endevor.ui.")) {
				PlatformUI.getWorkbench().getService(IHandlerService.class).activateHandler((String) id, new ElementCommandHandler());
			}
		}
	}

	public static UIPlugin getDefault() {
		return plugin;
	}

	public static String bind(String key) {
		// An unknown key throws MissingResourceException.
		return TEXTS.getString(key);
	}

	public static String bind(String key, String arg) {
		return NLS.bind(bind(key), arg);
	}

	public static void logError(Throwable e) {
		// String.valueOf turns a null message into the text "null", so the call does not fail.
		getDefault().getLog().log(Status.error(String.valueOf(e.getMessage()), e));
	}

	public static IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
