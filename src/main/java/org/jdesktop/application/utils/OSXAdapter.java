/*
 * Installs one desktop quit handler through java.awt.Desktop that forwards each quit request to
 * the running Application's handleQuit. A later call replaces the handler, since Desktop keeps
 * only one.
 */
package org.jdesktop.application.utils;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Method;

import org.jdesktop.application.Application;

/**
 * Routes the desktop "Quit" request (e.g. the Mac OS X application menu)
 * to the running {@link Application}.
 * 
 * The <code>Application.handleQuit</code> method executes the exit command 
 * if not cancelled by the client's actions.
 */
public class OSXAdapter
{
	/**
	 * Reroute the desktop "Quit" call to the Application quit method.
	 * <p>
	 * Note: the given target and quitHandler are not used; the quit request
	 * always goes to <code>Application.getInstance().handleQuit()</code>.
	 */
	public static void setQuitHandler(final Object target, final Method quitHandler)
	{
		// Desktop.getDesktop throws when the platform has no desktop support or runs headless, so
		// this call needs a desktop session.
		Desktop desktop = Desktop.getDesktop();
		desktop.setQuitHandler((QuitEvent qe, QuitResponse qr) -> {
			// Whether the program exits is left entirely to handleQuit; it returns only when the
			// exit was vetoed, and the desktop is then told that the quit is cancelled.
			Application.getInstance().handleQuit();		
			qr.cancelQuit();
		});
	}

}
