/*
 * Abstract Swing panel for one command's tab. Each subclass turns its own input controls into a
 * CommandTaskGenerator and may throw IllegalArgumentException when those inputs cannot form a
 * command.
 */
package cyrevel;

import javax.swing.JPanel;

/**
 * Generic Tab on the GUI.  Each command should have one and includes a method to retrieve the 
 * {@link CommandTaskGenerator} from the tab.
 * 
 * @see CommandTaskGenerator
 *
 */
public abstract class CommandTab extends JPanel {
	private static final long serialVersionUID = -6119984682176694606L;
	public static final int COMMAND_JLIST_WIDTH = 110;
	/**
	 * Returns the generator that creates the Runnable task for the command
	 * configured on this tab.
	 * @return The command task generator created on this tab.
	 * @throws IllegalArgumentException
	 */
	public abstract CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException;

}
