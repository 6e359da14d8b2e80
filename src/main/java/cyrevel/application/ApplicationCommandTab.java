/*
 * Builds the Applications tab: a single-selection command list on the left switches a CardLayout
 * panel on the right, showing the install card while "Install" is selected and an empty card
 * otherwise. The install card's path field is filled by typing or by the browse button, which
 * packs a chosen folder into a zip through InstallableZip. getCommandTaskGenerator first validates
 * the selection and the path and loads the zip into a property map. The generator then hands that
 * same map to one ApplicationCommandTask per device. Each task installs with retries, starts the
 * application, updates the device status and counts down the latch in its finally block.
 */
package cyrevel.application;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyrevel.ClientView;
import cyrevel.CommandTab;
import cyrevel.CommandTaskGenerator;
import cyrevel.DeviceContext;
import cyrevel.StandardDialogFont;
import cyrevel.Utilities;

import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.AppZipFileException;
import ricoh.rxop.rxinst.RicohJavaDevice;

/**
 * OpenAPI Applications Commands Tab: installs an application zip, or a folder packed into one by
 * {@link InstallableZip}, on each selected device and starts it.
 */
public class ApplicationCommandTab extends CommandTab {

  /** The logger */
  private static final Logger logger = LoggerFactory.getLogger(ApplicationCommandTab.class);

  private static final long serialVersionUID = 1L;

  /**
   * Card names serve as CardLayout keys and as the second item of each COMMANDS row, so they must
   * match the names given to cmdVarPnl.add.
   */
  private static final String DISPLAY_INSTALL_PANEL = "installCard";
  private static final String DISPLAY_EMPTY_PANEL = "emptyCard";

  private static final String INSTALL_COMMAND = "Install";

  /**
   * Nested array defining commands. For each command the first item is the command name and the
   * second item is the display panel associated with the command.
   */
  private final String[][] COMMANDS = { //
    { INSTALL_COMMAND, DISPLAY_INSTALL_PANEL } //
  }; //

  /**
   * Keys of the map filled by getSelectedCommandProperties and read by ApplicationCommandTask.run,
   * which casts the values to String and AppZipFile, so the value types must stay as put.
   */
  private final String KEY_COMMAND = "COMMAND";

  private final String KEY_APP_ZIP = "APP_ZIP";

  // This JList instance represents list of commands to be selected.
  private final JList<String> appCommands;

  private final JPanel cmdVarPnl;

  /**
   * Not final because createInstallCard assigns it, so the constructor must build the install card
   * before browseApplication or getSelectedCommandProperties can run.
   */
  private JTextField appPathTxtFld;

  public ApplicationCommandTab() {
    super();
    setName("Applications");

    appCommands = new JList<>();
    appCommands.setFont(new StandardDialogFont());

    DefaultListModel<String> cmdModel = new DefaultListModel<>();
    // The list holds the names in COMMANDS order, so a selected list index is also a row index of
    // COMMANDS in the selection listener.
    for (String[] commandArray : COMMANDS) {
      cmdModel.addElement(commandArray[0]);
    }
    appCommands.setModel(cmdModel);
    appCommands.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    appCommands.setFixedCellWidth(COMMAND_JLIST_WIDTH);

    cmdVarPnl = new JPanel(new CardLayout());
    // The empty card is added first, so CardLayout shows it until a command is selected.
    cmdVarPnl.add(new JPanel(), DISPLAY_EMPTY_PANEL);
    cmdVarPnl.add(createInstallCard(), DISPLAY_INSTALL_PANEL);

    // Selecting index 0 ("Install") shows the card named in COMMANDS[0][1], "installCard".
    // Clearing the selection makes getSelectedIndex -1, so the empty-selection check has to come
    // first.
    appCommands.addListSelectionListener(e -> ((CardLayout) cmdVarPnl.getLayout()).show(cmdVarPnl,
        appCommands.isSelectionEmpty() ? DISPLAY_EMPTY_PANEL
            : COMMANDS[appCommands.getSelectedIndex()][1]));

    setLayout(new BorderLayout());
    add(new JScrollPane(appCommands), BorderLayout.WEST);
    add(cmdVarPnl, BorderLayout.CENTER);
  }

  private JPanel createInstallCard() {
    JPanel installCardPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));

    JLabel appPathLbl = new JLabel("Application:");
    appPathLbl.setFont(new StandardDialogFont());

    appPathTxtFld = new JTextField(30);
    appPathTxtFld.setFont(new StandardDialogFont());
    appPathTxtFld.setToolTipText("Application zip file, or a folder to pack into one.");

    JButton browseBttn = new JButton("...");
    browseBttn.addActionListener(e -> browseApplication());

    installCardPnl.add(appPathLbl);
    installCardPnl.add(appPathTxtFld);
    installCardPnl.add(browseBttn);
    return installCardPnl;
  }

  /**
   * Lets the user choose an application zip or a folder; a folder is packed into a zip beside it.
   */
  private void browseApplication() {
    // The chooser starts from whatever path the field holds now.
    ApplicationToInstallChooser chooser = new ApplicationToInstallChooser(appPathTxtFld.getText());
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      try {
        // For a folder the field receives the path returned by InstallableZip.create, for example
        // myapp becomes myapp.zip beside it. A plain file's own absolute path is used as is.
        appPathTxtFld.setText(selectedFile.isDirectory() ? InstallableZip.create(selectedFile)
            : selectedFile.getAbsolutePath());
      } catch (IOException e) {
        // On a packing failure the error is logged and shown, and the path field keeps its
        // previous text.
        logger.error("Failed to pack {}", selectedFile, e);
        JOptionPane.showMessageDialog(this, "Unable to pack " + selectedFile + ": " + e.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Constructs the map of the properties belonging to the selected command.
   *
   * @return the user given values for the selected command
   * @throws IllegalArgumentException when there are missing or invalid field values
   */
  private Map<String, Object> getSelectedCommandProperties() throws IllegalArgumentException {
    Map<String, Object> cmdProps = new HashMap<>();
    String selectedCommand = appCommands.getSelectedValue();
    // Checks run in order: command selected, path non-empty, file exists, zip loads. The first
    // failure is thrown as IllegalArgumentException carrying a user-readable message.
    if (selectedCommand == null) {
      throw new IllegalArgumentException("No command selected.");
    }
    cmdProps.put(KEY_COMMAND, selectedCommand);

    String appPath = appPathTxtFld.getText();
    if (appPath == null || "".equals(appPath)) {
      throw new IllegalArgumentException("No application specified.");
    }
    File appFile = new File(appPath);
    if (!appFile.exists()) {
      throw new IllegalArgumentException("File not found: " + appFile.getAbsolutePath());
    }
    try {
      // Load returns an array and only its first element is kept. The zip is loaded once here,
      // before any task exists, so every device's task shares the same AppZipFile object.
      cmdProps.put(KEY_APP_ZIP, AppZipFile.Load(appFile)[0]);
    } catch (AppZipFileException e) {
      // Only the path goes into the message; the AppZipFileException's own detail is dropped.
      throw new IllegalArgumentException("Not an application zip file: " + appFile.getAbsolutePath());
    }

    Utilities.printCommandProperties(cmdProps);

    return cmdProps;
  }

  @Override
  public CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException {
    // Validation happens before a generator is built, so a bad path fails once for the whole run
    // rather than once per device.
    return new ApplicationCommandTaskGenerator(getSelectedCommandProperties());
  }


  /**
   * Holds the validated map; each create call returns a new task bound to one device and the
   * shared latch, and doAfterFinished does nothing.
   */
  class ApplicationCommandTaskGenerator implements CommandTaskGenerator {

    Map<String, Object> cmdProps;

    ApplicationCommandTaskGenerator(Map<String, Object> cmdProps) {
      this.cmdProps = cmdProps;
    }

    @Override
    public Runnable create(DeviceContext device, ClientView view, CountDownLatch latch) {
      return new ApplicationCommandTask(device, view, latch, cmdProps);
    }

    @Override
    public void doAfterFinished() {}
  }


  /**
   * Runs one application command on one device, reporting to the view and device status and
   * releasing its latch count when done.
   */
  class ApplicationCommandTask implements Runnable {
    private DeviceContext device;
    private ClientView view;
    private CountDownLatch latch;

    private final Map<String, Object> cmdProps;

    ApplicationCommandTask(DeviceContext device, ClientView view, CountDownLatch latch, Map<String, Object> cmdProps) {
      this.device = device;
      this.view = view;
      this.latch = latch;
      this.cmdProps = cmdProps;
    }

    @Override
    public void run() {
      String cmd = (String) cmdProps.get(KEY_COMMAND);
      AppZipFile app = (AppZipFile) cmdProps.get(KEY_APP_ZIP);
      logger.debug("Running {} {} for device: {}", cmd, app.getFileName(), device.getIp());
      view.display(device, "Running " + cmd + " " + app.getFileName() + "...");
      try {
        // The status moves from initializing to executing, then to progress reporting, which
        // ProgressRenderer shows as text or as a bar.
        device.setStatusInit();
        RicohJavaDevice rDevice = device.getrDevice();

        device.setStatusExecuting();
        // Installation is wrapped in DeviceContext.withRetries, and the app is started by product
        // ID only after install returns without an exception.
        DeviceContext.withRetries(rDevice, () -> rDevice.install(app));
        device.startApp(app.getProductID());

        logger.debug("Finished running {}", cmd);
        device.waitForStatusProgress(device);
        view.display(device, "Successfully completed " + cmd + " " + app.getFileName());

      } catch (Exception e) {
        // Any exception marks the device as errored and reports the message to the view. The
        // following log line reads "[device] [ERROR] Failed to run ...".
        logger.error("Failed to run {} for device {}", cmd, device.getIp(), e);
        device.setStatusError();
        view.displayError(device, "Failed to run " + cmd + ": " + e.getMessage());

      } finally {
        // Unless the command operation is done or the status is "error", the status is forced to
        // "100", which ProgressRenderer draws as a bar at that value. The task then pauses one
        // second, and an interruption during that pause is ignored.
        if (!(device.getCmdOp().isDone() || device.getStatus().equals("error"))) {
          device.setStatus("100");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {}
        }
        // Reached in finally on success and failure alike, so whoever waits on the latch is
        // released once per device.
        latch.countDown();
      }
    }
  }
}
