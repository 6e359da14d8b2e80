package cyrevel;

import java.util.concurrent.CountDownLatch;

/**
 * Creates the Runnable task for a command that is run on a client view.
 * 
 * @see CommandTab
 * @see ClientView
 *
 */
public interface CommandTaskGenerator {

	/**
	 * Generates a Runnable task that is run on one client.
	 * 
	 * @param cxt    The {@link DeviceContext} to run the task on
	 * @param view   The Client View to display results on
	 * @param latch  The latch for canceling the task
	 * @return The created Runnable
	 */
	public Runnable create(DeviceContext cxt, ClientView view, CountDownLatch latch);

	/**
	 * Allow the implementer to perform operations after the task finishes.
	 */
	public void doAfterFinished();

}
