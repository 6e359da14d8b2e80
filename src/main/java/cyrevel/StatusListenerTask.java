package cyrevel;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes a listener to the status of the currently running command
 */
public class StatusListenerTask {

	private static final Logger logger = LoggerFactory
			.getLogger(StatusListenerTask.class);

	private DeviceContext device;
	private Runnable runnable = null;
	private Future<?> cmdOp = null;

	private int max = 100;
	private int sleepT = 1000;
	private int increment = 20;
	private int halt = max - increment;

	private static int MAX = 100;

	/**
	 * Constructor without a runnable, using the default increment and sleep
	 * time.
	 * 
	 * @param device
	 *            the device the command is being sent to
	 * @param future
	 *            a Future to represent the asynchronous computation of the
	 *            command
	 */

	StatusListenerTask(DeviceContext device, Future<?> future) {
		this.device = device;
		this.cmdOp = future;
		device.setCmdOp(cmdOp); // make the device aware of the command
		device.setHalt(halt);
		engageStatusListener(device, runnable, device.getCmdOp(), increment,
				sleepT);
	}

	/**
	 * Default constructor
	 * 
	 * @param device
	 *            the device the command is being sent to
	 * @param runnable
	 * 
	 * @param future
	 *            a Future to represent the asynchronous computation of the
	 *            command
	 */
	StatusListenerTask(DeviceContext device, Runnable runnable, Future<?> future) {
		this.device = device;
		this.runnable = runnable;
		this.cmdOp = future;
		device.setCmdOp(cmdOp); // make the device aware of the command
		device.setHalt(halt);
		engageStatusListener(device, runnable, device.getCmdOp(), increment,
				sleepT);
	}

	/**
	 * Constructor with a custom progress step and sleep time.
	 * 
	 * @param device
	 *            The device the command is being sent to
	 * @param runnable
	 *            The command to be submitted for execution
	 * @param future
	 *            a Future to represent the asynchronous computation of the
	 *            command
	 * @param increment
	 *            The step by which the simulated progress increases. Valid
	 *            values are 1-50; other values fall back to the default.
	 * @param sleepT
	 *            The upper bound in milliseconds of the random wait between
	 *            progress increments.
	 */
	StatusListenerTask(DeviceContext device, Runnable runnable,
			Future<?> future, int increment, int sleepT) {
		this.device = device;
		this.runnable = runnable;
		this.cmdOp = future;
		this.sleepT = sleepT;
		device.setCmdOp(cmdOp);

		if (increment > 0 && increment < 51) {
			this.device.setHalt(max - increment);
			this.increment = increment;
		} else {
			increment = this.increment;
			device.setHalt(max - increment);
		}
		StatusListenerTask.engageStatusListener(device, runnable,
				device.getCmdOp(), increment, sleepT);
	}

	/**
	 * Adds a listener to the status of the device which, once a command is
	 * executing, reports progress until the command has finished.
	 * 
	 * @param device
	 * @param runnable
	 */
	public static void engageStatusListener(final DeviceContext device,
			final Runnable runnable, final Future<?> future,
			final int increment, final int sleepT) {

		StatusListener listener = new StatusListener() {
			@Override
			public void readStatus(String newValue) {
				changed();

			}

			/**
			 * Starts a progress thread when the device begins executing a
			 * command.
			 */
			void changed() {

				Thread status = null;

				if (device.getStatus() == "executing...") {
					status = new Thread() {
						@Override
						public void run() {

							String currentCommand = Utilities
									.getCurrentCommand();

							int progress = 0;
							int cmdSleepT = 10000;

							device.setOperationProgress(0);

							// RicohCACDevice set up start
							Observer cacObserver = null;
							if (device.getCmdTab().getName().equals("CAC")
									&& !Utilities.getCurrentCommand().equals(
											"Get CAC Config")
									&& !Utilities.getCurrentCommand().equals(
											"Get CAC Logs")) {
								cacObserver = new Observer() {
									@Override
									public void update(Observable o, Object arg) {
										// Type check
										if (arg instanceof Float) {
											// Use reflection to access
											// RicohCACDevice API
											Class<?> RicohDeviceClass = null;
											Object ricohDevice = null;
											Method getEstimatedCommandTimeMethod = null;
											try {
												RicohDeviceClass = Class
														.forName(
																"ricoh.rlx.cac.RicohCACDevice",
																false,
																getClass()
																		.getClassLoader());
												ricohDevice = device
														.getRicohDevice();
												getEstimatedCommandTimeMethod = RicohDeviceClass
														.getMethod("getEstimatedCommandTime");
												device.setEstimatedCmdTime((Integer) getEstimatedCommandTimeMethod.invoke(ricohDevice));
											} catch (Exception e) {
												logger
														.error(
																"Error setting command time",
																e);
											}

											try {

												Hashtable<?, ?> activeCommandMethodIDs = null;
												int totalMethodIDs = 0;
												int currentMethodID = 0;

												try {

													Method getActiveCommandMethodIDsMethod = RicohDeviceClass
															.getMethod("getActiveCommandMethodIDs");
													activeCommandMethodIDs = (Hashtable) getActiveCommandMethodIDsMethod
															.invoke(ricohDevice);

													if (activeCommandMethodIDs != null) {
														Class<?>[] getTotalMethodIDsParamTypes = new Class<?>[1];
														getTotalMethodIDsParamTypes[0] = Hashtable.class;
														Method getTotalMethodIDsMethod = RicohDeviceClass
																.getMethod(
																		"getTotalMethodIDs",
																		getTotalMethodIDsParamTypes);
														totalMethodIDs = (Integer) getTotalMethodIDsMethod
																.invoke(
																		ricohDevice,
																		activeCommandMethodIDs);

														Method getCurrentMethodIDMethod = RicohDeviceClass
																.getMethod("getCurrentMethodID");
														currentMethodID = (Integer) getCurrentMethodIDMethod
																.invoke(ricohDevice);
													}
												} catch (Exception e) {
													logger
															.error(
																	"Error getting command method IDs",
																	e);
												}

												// Estimate progress from the
												// last completed method
												int currentProgress = 0;
												int expectedProgress = 0;
												if (currentMethodID >= 2) {
													int lastCompletedMethodID = currentMethodID - 1;
													expectedProgress = (int) Math
															.round(((lastCompletedMethodID / ((double) totalMethodIDs)) * 100.0));
													try {
														currentProgress = Integer
																.parseInt(device
																		.getStatus());
													} catch (NumberFormatException nfe) {
														logger
																.error(
																		"Cannot parse device status",
																		nfe);
													}
													if (expectedProgress > currentProgress) {
														device
																.setOperationProgress(expectedProgress);
													}
												}
											} catch (NullPointerException e) {
											}
										}
									}
								};

								try {
									// Use reflection to add observer
									Object ricohDevice = device
											.getRicohDevice();
									Class<?> RicohDeviceClass = Class.forName(
											"ricoh.rlx.cac.RicohCACDevice",
											false, getClass().getClassLoader());
									Method addObserver2Method = RicohDeviceClass
											.getMethod("addObserver2",
													Observer.class);
									addObserver2Method.invoke(ricohDevice,
											cacObserver);
								} catch (Exception e) {
									logger.error("Error adding observer", e);
								}
							}
							// RicohCACDevice set up end

							while (!device.getStatus().equals("-")) {

								if (device.getCmdOp().isDone()
										&& !device.getStatus()
												.equals("error")) {
									device.setStatusIdle(); // each finished
															// command stops
															// here

									break;
								} else if (device.getStatus().equals("error")) {
									break;
								}
								if (currentCommand.equals("Set CVM Comms")
										&& progress == 0) {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
									}
								}

								if (!device.getCmdOp().isDone()
										&& !device.getStatus().equals("-")
										&& !device.getStatus().equals("error")) {
									// Progress increments by one up to 95
									if (!device.getCmdTab().getName().equals(
											"CAC")
											&& (currentCommand
													.equals("Update CVM")
													|| currentCommand
															.equals("Reboot")
													|| currentCommand
															.equals("Set memory")
													|| currentCommand
															.equals("Set CVM Comms") || currentCommand
													.equals("Update"))) {
										if (progress <= 94) {
											int sleepTime = 1000;
											device.setStatus(Integer
													.toString(progress++));

											if (currentCommand
													.equals("Update CVM"))
												sleepTime = 6600;
											if (currentCommand
													.equals("Reboot"))
												sleepTime = 1500;
											if (currentCommand
													.equals("Set memory"))
												sleepTime = 1800;
											if (currentCommand
													.equals("Set CVM Comms"))
												sleepTime = 1800;
											if (currentCommand.equals("Update"))
												sleepTime = 3000;

											try {
												Thread.sleep(sleepTime);
											} catch (InterruptedException e) {
											}
										}
									} else if (device.getCmdTab().getName()
											.equals("CAC")
											&& !Utilities.getCurrentCommand()
													.equals("Get CAC Config")
											&& !Utilities.getCurrentCommand()
													.equals("Get CAC Logs")) {
										if (device.getCmdTab().getName()
												.equals("CAC")) {
											// if the API has reported an
											// estimated time

											if (device
													.getEstimatedCmdTime() != 0) {
												int newTotalTime = device
														.getEstimatedCmdTime() * 60;
												float stepTime = newTotalTime / 100f;
												cmdSleepT = Math
														.round(stepTime * 1000);
											} else {
												// default time
												cmdSleepT = 10000;
											}

											if (progress <= 94) {
												if (progress < device
														.getOperationProgress()) {
													progress = device
															.getOperationProgress();
												}
												device.setStatus(Integer
														.toString(progress++));

												try {
													Thread.sleep(cmdSleepT);
												} catch (InterruptedException e) {
												}
											}
										}
									} else {
										// Progress increments by the given
										// step, with random pauses
										if (progress < MAX
												- (increment)) {

											progress += increment;
											device.setStatus(Integer
													.toString(progress));

											Random rand = new Random();
											try {
												Thread.sleep(rand
														.nextInt(sleepT));
											} catch (InterruptedException e) {
											}
										}
									}
								}
							}

							// If the tab was CAC remove the observer from the
							// Ricoh Device
							if (cacObserver != null) {
								try {
									// Use reflection to remove observer
									Object ricohDevice = device
											.getRicohDevice();
									Class<?> RicohDeviceClass = Class.forName(
											"ricoh.rlx.cac.RicohCACDevice",
											false, getClass().getClassLoader());
									Method deleteObserver2Method = RicohDeviceClass
											.getMethod("deleteObserver2",
													Observer.class);
									deleteObserver2Method.invoke(ricohDevice,
											cacObserver);
								} catch (Exception e) {
									logger.error("Error deleting observer", e);
								}
							}
						}

					};
					status.start();
				}
			}
		};
		device.addStatusListener(listener);

		// Stop listening if the device is already idle or in error
		if (device.getStatus().equals("-") || device.getStatus().equals("error"))
			device.removeStatusListener(listener);

	}
}
