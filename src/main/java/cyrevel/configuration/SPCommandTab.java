/*
 * Builds a Swing tab that lists device commands, shows an input card for the selected one, and
 * turns the current inputs into a property map when a task generator is requested. The map goes
 * into SPCommandTaskGenerator, which creates one SPCommandTask per device. Each task reads the
 * command name back out of the map, obtains an SPManager and the first line of the ACL file, and
 * then reads one service program value, sets one, or applies a batch of values built for SmartSDK
 * or SDK/J. The command name constants tie the pieces together: COMMANDS decides which names are
 * listed and which card each shows, and the is...Command helpers compare against the same
 * constants in both the UI and the task. Each task counts down the shared latch in its finally
 * block.
 */
package cyrevel.configuration;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyrevel.ClientView;
import cyrevel.CommandTab;
import cyrevel.CommandTaskGenerator;
import cyrevel.DeviceContext;
import cyrevel.Settings;
import cyrevel.StandardDialogFont;
import cyrevel.Utilities;

import ricoh.rxop.rxconf.AdminAuthSettings;
import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxsp.ByteArray;
import ricoh.rxop.rxsp.SPManager;
import ricoh.rxop.rxsp.SPValue;
import ricoh.rxop.rxsp.ServiceProgram;

public class SPCommandTab extends CommandTab {

  /** The logger */
  private static final Logger logger = LoggerFactory.getLogger(SPCommandTab.class);

  /**
   * OPTION_DISABLED is null because the constructor lists a command only when its third column is
   * non-null, so any non-null value, not just "enabled", makes a command appear.
   */
  private static final String OPTION_ENABLED = "enabled";
  private static final String OPTION_DISABLED = null;

  /**
   * Card names under which the panels are added to cmdVarPnl at the end of the constructor;
   * getDisplayPanelType returns one of these for CardLayout.show, so each must match an add call.
   */
  private static final String DISPLAY_SP_PANEL = "spCard";
  private static final String DISPLAY_CONFIGURE_SDKJ_PANEL = "sdkj";
  private static final String DISPLAY_EMPTY_PANEL = "emptyCard";

  /** This is the SPCommandTab's serial ID. */
  private static final long serialVersionUID = 1L;

  /** Fixed cell width of the command list. */
  private static final int LIST_WIDTH = 150;

  /**
   * These strings are both the list labels and the command identity stored under KEY_COMMAND, so
   * renaming one changes what the task dispatch matches.
   */
  private static final String GET_SP_COMMAND = "Get SP";
  private static final String SET_SP_COMMAND = "Set SP";
  private static final String SMART_SDK_COMMAND = "Configure for SmartSDK";
  private static final String SDKJ_COMMAND = "Configure for SDK/J";

  /**
   * Nested array defining commands. For each command:
   * <ol>
   * <li>First item is the command name</li>
   * <li>Second item is the display panel associated with the command</li>
   * <li>Third item is the option. Use {@link #OPTION_ENABLED} to enable or {@link #OPTION_DISABLED} to disable</li>
   * </ol>
   */
  private final String[][] COMMANDS = { //
    { GET_SP_COMMAND, DISPLAY_SP_PANEL, OPTION_DISABLED }, //
    { SET_SP_COMMAND, DISPLAY_SP_PANEL, OPTION_DISABLED }, //
    { SMART_SDK_COMMAND, DISPLAY_EMPTY_PANEL, OPTION_ENABLED },
    { SDKJ_COMMAND, DISPLAY_CONFIGURE_SDKJ_PANEL, OPTION_ENABLED }
  }; //

  /**
   * Map keys shared by getSelectedCommandProperties and SPCommandTask; COMMAND holds a String, SP
   * a ServiceProgram, SP_VALUE_MAP a Map of ServiceProgram to String, and the SDKJ keys hold
   * Booleans that configureSDKJ casts back.
   */
  private final String KEY_COMMAND = "COMMAND";

  private final String KEY_SP = "SP";

  private final String KEY_SP_VALUE_MAP = "SP_VALUE_MAP";

  private final String KEY_SDKJ_FAX_CONTROLLED = "SDKJ_FAX_CONTROLLED";
  private final String KEY_SDKJ_SCAN_CONTROLLED = "SDKJ_SCAN_CONTROLLED";
  private final String KEY_SDKJ_COPY_CONTROLLED = "SDKJ_COPY_CONTROLLED";

  // This JList instance represents list of commands to be selected.
  private final JList<String> spCommands;

  /**
   * Uses a CardLayout; the selection listener casts its layout to CardLayout, so replacing the
   * layout breaks card switching.
   */
  private final JPanel cmdVarPnl;

  /**
   * Single card shared by Get SP and Set SP; the listener hides the value label and field for Get
   * SP.
   */
  private JPanel spCardPnl;

  private JLabel spvalLbl;
  private JTextField spvalTxtFld;

  private JComboBox<String> spnumCmbBx;

  private final SDKJConfigurationPanel sdkjConfigurationPanel;

  /**
   * The listener below refers to cmdVarPnl and spvalLbl, which are assigned later in this
   * constructor; this works because selection events only arrive after construction.
   */
  public SPCommandTab() {
    super();
    setName("Device");

    spCommands = new JList<>();
    spCommands.setFont(new StandardDialogFont());

    // JList Model variable
    DefaultListModel<String> cmdModel = new DefaultListModel<>();

    // With the current table only the SmartSDK and SDK/J commands are listed; Get SP and Set SP
    // carry a null option and are skipped, although their cards and task handling are still wired
    // up.
    for (String[] commandArray : COMMANDS) {
      // Add command if it is not disabled
      if (commandArray[2] != null) {
        cmdModel.addElement(commandArray[0]);
      }
    }

    spCommands.setModel(cmdModel);

    // Single selection keeps getSelectedValue equal to the one command the rest of the class works
    // with.
    ListSelectionModel listSelectionModel = spCommands.getSelectionModel();
    listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spCommands.setSelectionModel(listSelectionModel);

    spCommands.setFixedCellWidth(LIST_WIDTH);

    spCommands.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {

        // Get the CardLayout of the command variable panel
        CardLayout cl = (CardLayout) cmdVarPnl.getLayout();

        String selectedCommand = spCommands.getSelectedValue();
        // A null value arrives when the selection is cleared; returning early leaves the current
        // card showing.
        if (selectedCommand == null) {
          return;
        }

        // Get SP hides the value input and Set SP shows it; other commands leave visibility as it
        // was, since they show a different card.
        if (isGetSpCommand(selectedCommand)) {
          spvalLbl.setVisible(false);
          spvalTxtFld.setVisible(false);
        } else if (isSetSpCommand(selectedCommand)) {
          spvalLbl.setVisible(true);
          spvalTxtFld.setVisible(true);
        }
        // getDisplayPanelType throws for names missing from COMMANDS, but every listed name comes
        // from that table.
        cl.show(cmdVarPnl, getDisplayPanelType(selectedCommand));
        cmdVarPnl.setVisible(true);
      }
    });

    JPanel cmdMainPnl = new JPanel();
    // Outer layout gives cmdMainPnl a fixed height of 275 and lets its width stretch from a
    // preferred 925.
    GroupLayout groupLayout = new GroupLayout(this);
    groupLayout
        .setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGroup(
                        groupLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(groupLayout.createSequentialGroup().addGap(0).addComponent(cmdMainPnl,
                                GroupLayout.DEFAULT_SIZE, 925, Short.MAX_VALUE)))
                    .addGap(0)));
    groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout
        .createSequentialGroup().addGap(0).addComponent(cmdMainPnl, GroupLayout.PREFERRED_SIZE, 275,
            GroupLayout.PREFERRED_SIZE)
        .addContainerGap(67, Short.MAX_VALUE)));
    setLayout(groupLayout);

    JScrollPane spScrllPn = new JScrollPane(spCommands);
    // No horizontal scrolling is needed because the list's cells have a fixed width of LIST_WIDTH.
    spScrllPn.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    spScrllPn.setPreferredSize(new Dimension(93, 139));

    cmdVarPnl = new JPanel();
    cmdVarPnl.setName("cmdVarJPanel");
    cmdVarPnl.setLayout(new CardLayout());
    GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
    // Places the 147-wide command list beside the card panel, which is fixed at 666 by 182.
    gl_cmdMainPnl.setHorizontalGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING).addGroup(gl_cmdMainPnl
        .createSequentialGroup().addGap(1).addComponent(spScrllPn, GroupLayout.PREFERRED_SIZE, 147,
            GroupLayout.PREFERRED_SIZE)
        .addGap(1).addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 666, GroupLayout.PREFERRED_SIZE)
        .addContainerGap(150, Short.MAX_VALUE)));
    gl_cmdMainPnl.setVerticalGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING).addGroup(gl_cmdMainPnl
        .createSequentialGroup()
        .addGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
            .addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
            .addComponent(spScrllPn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE))
        .addContainerGap(93, Short.MAX_VALUE)));
    cmdMainPnl.setLayout(gl_cmdMainPnl);

    // Must run before the cards are added, otherwise spCardPnl would still be null when added at
    // the DISPLAY_SP_PANEL key.
    setupSPCardContents();

    sdkjConfigurationPanel = new SDKJConfigurationPanel();

    // Blank card for the SmartSDK command, which needs no input.
    cmdVarPnl.add(new JPanel(), DISPLAY_EMPTY_PANEL);
    cmdVarPnl.add(spCardPnl, DISPLAY_SP_PANEL);
    cmdVarPnl.add(sdkjConfigurationPanel, DISPLAY_CONFIGURE_SDKJ_PANEL);
  }

  private void setupSPCardContents() {
    spCardPnl = new JPanel();

    spvalLbl = new JLabel();
    spvalLbl.setHorizontalAlignment(SwingConstants.LEFT);
    spvalLbl.setText("SP Value:");
    spvalLbl.setFont(new StandardDialogFont());

    spvalTxtFld = new JTextField();
    spvalTxtFld.setFont(new StandardDialogFont());

    spnumCmbBx = new JComboBox<>();
    spnumCmbBx.setPreferredSize(new Dimension(20, 20));
    spnumCmbBx.setMinimumSize(new Dimension(20, 20));
    spnumCmbBx.setFont(new StandardDialogFont());

    List<ServiceProgram> sps = ServiceProgram.getAll();
    // The model keeps this sorted list, so combo box index i is list index i, which
    // addGetOrSetCmdProps relies on when it calls model.get(index).
    sps.sort(Comparator.comparing(ServiceProgram::getName));
    spnumCmbBx.setModel(new SPComboBoxModel(sps));

    GroupLayout gl_spCardPnl = new GroupLayout(spCardPnl);
    gl_spCardPnl.setHorizontalGroup(gl_spCardPnl.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_spCardPnl.createSequentialGroup().addGap(10)
            .addGroup(gl_spCardPnl.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_spCardPnl.createSequentialGroup()
                    .addGroup(gl_spCardPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(spvalLbl, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                    .addGap(2)
                    .addGroup(gl_spCardPnl.createParallelGroup(Alignment.LEADING).addComponent(spvalTxtFld,
                        GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                .addComponent(spnumCmbBx, GroupLayout.PREFERRED_SIZE, 465, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(193, Short.MAX_VALUE)));
    gl_spCardPnl.setVerticalGroup(gl_spCardPnl.createParallelGroup(Alignment.LEADING)
        .addGroup(
            gl_spCardPnl.createSequentialGroup().addGap(12)
                .addComponent(spnumCmbBx, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addGap(12)
                .addGroup(gl_spCardPnl.createParallelGroup(Alignment.BASELINE)
                    .addComponent(spvalLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spvalTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(71, Short.MAX_VALUE)));
    spCardPnl.setLayout(gl_spCardPnl);
  }

  /**
   * By using the values of different components of the Panel, this method will construct the map of
   * different properties belonging to the selected command.
   *
   * @return This will return the Map that stores the different user given values for the selected command.
   * @throws IllegalArgumentException when there are missing or invalid field values
   */
  private Map<String, Object> getSelectedCommandProperties() throws IllegalArgumentException {
    // Any command other than SDK/J, Get SP or Set SP, such as SmartSDK, yields a map holding only
    // KEY_COMMAND.
    Map<String, Object> cmdProps = new HashMap<>();
    String selectedCommand = spCommands.getSelectedValue();
    if (selectedCommand == null) {
      throw new IllegalArgumentException("No command selected.");
    }
    cmdProps.put(KEY_COMMAND, selectedCommand);

    if (isConfigureSDKJCommand(selectedCommand)) {
      addConfigureSDKJCmdProps(cmdProps);

    } else if (isGetSpCommand(selectedCommand) || isSetSpCommand(selectedCommand)) {
      addGetOrSetCmdProps(cmdProps, selectedCommand);
    }

    Utilities.printCommandProperties(cmdProps);

    return cmdProps;
  }

  private void addConfigureSDKJCmdProps(Map<String, Object> cmdProps) {
    // The booleans are autoboxed into the map and cast back to Boolean in configureSDKJ.
    cmdProps.put(KEY_SDKJ_FAX_CONTROLLED, sdkjConfigurationPanel.isFaxControlled());
    cmdProps.put(KEY_SDKJ_SCAN_CONTROLLED, sdkjConfigurationPanel.isScanControlled());
    cmdProps.put(KEY_SDKJ_COPY_CONTROLLED, sdkjConfigurationPanel.isCopyControlled());
  }

  private void addGetOrSetCmdProps(Map<String, Object> cmdProps, String selectedCommand) {
    SPComboBoxModel model = (SPComboBoxModel) spnumCmbBx.getModel();
    // JComboBox finds the index by comparing the stored selected item with each getElementAt name,
    // giving -1 when nothing is selected; if two programs share a name, the first one's index is
    // returned.
    int index = spnumCmbBx.getSelectedIndex();

    if (index == -1) {
      throw new IllegalArgumentException("No Service Program selected.");
    }

    ServiceProgram serviceProgram = model.get(index);
    cmdProps.put(KEY_SP, serviceProgram);

    if (isSetSpCommand(selectedCommand)) {
      String spValue = spvalTxtFld.getText();
      // Only an empty field is rejected; text made of spaces is passed on unchanged.
      if (spValue == null || "".equals(spValue)) {
        throw new IllegalArgumentException("No Service Program value specified.");
      }
      // Wrapping the single value in a map lets Set SP reuse applySpCodes, the same path the batch
      // configurations use.
      Map<ServiceProgram, String> map = new HashMap<>();
      map.put(serviceProgram, spValue);
      cmdProps.put(KEY_SP_VALUE_MAP, map);
    }
  }

  /**
   * Accepts only an existing, non-empty file; an empty file is reported as not found, and read
   * errors are wrapped in IllegalStateException, which SPCommandTask.run catches as a general
   * Exception.
   */
  private String getACL() throws IllegalStateException {
    File aclFile = Settings.aclFile;

    if (aclFile.exists() && aclFile.length() > 0) {
      try {
        return extractACL(aclFile);
      } catch (IOException e) {
        throw new IllegalStateException("ACL read error.", e);
      }
    } else {
      throw new IllegalStateException("ACL file not found: " + aclFile.getAbsolutePath());
    }
  }

  private String extractACL(File aclFile) throws IOException {
    try (BufferedReader br = new BufferedReader(new FileReader(aclFile))) {
      // Only the first line is used; anything after it is ignored.
      return br.readLine();
    }
  }

  @Override
  public CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException {
    // Properties are captured now, when the generator is created, and every task it creates shares
    // this one map, which the tasks only read, so editing the tab afterwards does not change
    // running tasks.
    return new SPCommandTaskGenerator(getSelectedCommandProperties());
  }


  /**
   * Displays service program names while get(index) returns the ServiceProgram at that position;
   * the selected item is stored as given, with no lookup into the list.
   */
  class SPComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String> {

    private static final long serialVersionUID = 1L;
    private Object selectedItem = null;

    List<ServiceProgram> servicePrograms;

    SPComboBoxModel(List<ServiceProgram> servicePrograms) {
      this.servicePrograms = servicePrograms;
    }

    public ServiceProgram get(int index) {
      return this.servicePrograms.get(index);
    }

    public int getSize() {
      return servicePrograms.size();
    }

    public String getElementAt(int index) {
      return get(index).getName();
    }

    public void setSelectedItem(Object anItem) {
      this.selectedItem = anItem;
    }

    public Object getSelectedItem() {
      return selectedItem;
    }

  }


  class SPCommandTaskGenerator implements CommandTaskGenerator {

    Map<String, Object> cmdProps;

    SPCommandTaskGenerator(Map<String, Object> cmdProps) {
      this.cmdProps = cmdProps;
    }

    @Override
    public Runnable create(DeviceContext device, ClientView view, CountDownLatch latch) {
      return new SPCommandTask(device, view, latch, cmdProps);
    }

    @Override
    public void doAfterFinished() {}
  }


  class SPCommandTask implements Runnable {
    private DeviceContext device;
    private ClientView view;
    private CountDownLatch latch;

    private final Map<String, Object> cmdProps;

    SPCommandTask(DeviceContext device, ClientView view, CountDownLatch latch, Map<String, Object> cmdProps) {
      this.device = device;
      this.view = view;
      this.latch = latch;
      this.cmdProps = cmdProps;
    }

    @Override
    public void run() {
      // The command name drives the dispatch below and appears in every log and view message.
      String cmd = (String) cmdProps.get(KEY_COMMAND);
      logger.debug("Running {} for device: {}", cmd, device.getIp());
      view.display(device, "Running " + cmd + "...");
      try {
        // Status goes to init before the SPManager is obtained and to executing only after, so a
        // failure to get the manager is reported while still in the init phase.
        device.setStatusInit();
        boolean autoInstallRxSpServlet = true;
        SPManager spManager = device.getSpManager(autoInstallRxSpServlet);

        device.setStatusExecuting();
        // Read per task, after the manager; a missing or unreadable file raises
        // IllegalStateException, which the catch below turns into an error status.
        String acl = getACL();

        // A command matching none of these branches does nothing and still reports success.
        if (isConfigureSmartSDKCommand(cmd)) {
          configureSmartSDK(spManager, acl);
        } else if (isConfigureSDKJCommand(cmd)) {
          configureSDKJ(spManager, acl);
        } else if (isGetSpCommand(cmd)) {
          getSp((ServiceProgram) cmdProps.get(KEY_SP), spManager, acl);
        } else if (isSetSpCommand(cmd)) {
          // Unchecked cast; this value is placed only by addGetOrSetCmdProps for Set SP.
          Map<ServiceProgram, String> config = (Map<ServiceProgram, String>) cmdProps.get(KEY_SP_VALUE_MAP);
          applySpCodes(config, spManager, acl);
        }

        logger.debug("Finished running {}", cmd);
        device.waitForStatusProgress(device);
        view.display(device, "Successfully completed " + cmd);

      } catch (Exception e) {
        logger.error("Failed to run {} for device {}", cmd, device.getIp(), e);
        device.setStatusError();
        view.displayError(device, "Failed to run " + cmd + ": " + e.getMessage());

      } finally {
        // When the command operation is not done and the status is not "error", the status is
        // forced to "100" and the thread pauses one second, swallowing any interrupt; the latch is
        // released last, after this status update and pause.
        if (!(device.getCmdOp().isDone() || device.getStatus().equals("error"))) {
          device.setStatus("100");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {}
        }
        latch.countDown();
      }

    }

    /**
     * Requests a one-element list and reads index 0 of the result; a failed read is rethrown with
     * the program name prefixed, ending in run's catch.
     */
    private void getSp(ServiceProgram serviceProgram, SPManager spManager, String acl) throws Exception {
      List<ServiceProgram> spList = new ArrayList<>();
      spList.add(serviceProgram);
      List<SPValue> values = spManager.getSPData(acl, spList);
      SPValue spValue = values.get(0);
      String spName = spValue.getServiceProgram().getName();
      if (spValue.isSuccess()) {
        view.display(spName + " -> " + spValue.toString() + ":" + spValue.toDisplayString());
      } else {
        throw new Exception(spName + " - " + spValue.getException().getMessage(), spValue.getException());
      }
    }

    /**
     * The panel check comes first so nothing is changed on a device without a Smart Operation
     * Panel; admin auth is applied before the SP codes, so it stays applied if the SP step fails.
     */
    private void configureSmartSDK(SPManager spManager, String acl) throws Exception {
      if (!device.getrDevice().usingSmartPanel()) {
        throw new IllegalStateException("Device does not have a Smart Operation Panel");
      }

      applyAdminAuthSettings(device, SmartSDKConfiguration.getAdminAuthConfig());
      applySpCodes(SmartSDKConfiguration.getServiceProgramConfig(), spManager, acl);
    }

    private void configureSDKJ(SPManager spManager, String acl) throws Exception {
      // Heap size is updated before the SP codes, and an exception there stops the SP codes from
      // being applied.
      setHeapSize(device.getrDevice());

      final SDKJConfigurationBuilder configurationBuilder = new SDKJConfigurationBuilder() //
          .withFaxControl((Boolean) cmdProps.get(KEY_SDKJ_FAX_CONTROLLED)) //
          .withScanControl((Boolean) cmdProps.get(KEY_SDKJ_SCAN_CONTROLLED)) //
          .withCopyControl((Boolean) cmdProps.get(KEY_SDKJ_COPY_CONTROLLED)); //

      applySpCodes(configurationBuilder.build(), spManager, acl);
    }

    /**
     * Reads current values for every key, overwrites each successfully read value with the
     * configured string, then writes all of them in one call. Programs whose read fails are only
     * logged and skipped, and only write failures fail the command; for example, with three
     * entries and one failed read, two are written, and the call throws if either write fails.
     */
    private void applySpCodes(Map<ServiceProgram, String> config, SPManager spManager, String acl) throws Exception {
      List<ServiceProgram> spList = new ArrayList<>(config.keySet());

      logger.debug("Creating SP values to apply");
      List<SPValue> values = spManager.getSPData(acl, spList);

      Hashtable<ServiceProgram, ByteArray> spBytes = new Hashtable<>();
      for (SPValue value : values) {
        ServiceProgram sp = value.getServiceProgram();
        if (value.isSuccess()) {
          value.setValue(config.get(sp));
          spBytes.put(value.getServiceProgram(), value.getByteArray());
        } else {
          logger.warn("Failed to get SP {} - skipping", sp.getName());
        }
      }

      logger.debug("Applying SP values to device");
      List<SPValue> results = spManager.setSPData(acl, spBytes);
      // Every result is checked and logged before throwing, so the log names each program that
      // failed.
      boolean success = true;
      for (SPValue value : results) {
        if (!value.isSuccess()) {
          String spName = value.getServiceProgram().getName();
          Exception spException = value.getException();
          logger.error("Error applying SP " + spName, spException);
          success = false;
        }
      }
      logger.debug("Completed applying SP values");

      if (!success) {
        throw new Exception("Unable to apply SP codes. Device may not be supported.");
      }
    }

    /**
     * The parameter shadows the task's device field; the new settings are merged into the current
     * ones, so keys absent from newSettings keep their current values, and only IOException is
     * wrapped.
     */
    private void applyAdminAuthSettings(DeviceContext device, Hashtable<String, String> newSettings) throws Exception {
      Configurator configurator = device.getConfigurator(false);
      try {
        AdminAuthSettings adminAuthSettings = configurator.getAdminAuthSettings();
        Hashtable<String, String> currentSettings = adminAuthSettings.current();
        currentSettings.putAll(newSettings); // Update settings
        logger.debug("Applying admin auth settings");
        adminAuthSettings.apply(currentSettings);
      } catch (IOException e) {
        throw new Exception("Failed to apply administrator authentication settings", e);
      }
    }

    private void setHeapSize(RicohJavaDevice device) throws Exception {
      // percentOfMax is used only in the log line; the computation below uses 0.75f directly.
      int percentOfMax = 75;
      logger.debug("Attempting to set heap size to {}% of maximum for device {}", percentOfMax, device.getIP());

      String heapSizeMax = device.getHeapSizeMax();
      String heapSizeSet = device.getHeapSizeSet();

      logger.debug("Heap size max={}, current={}", heapSizeMax, heapSizeSet);

      int newHeapSize;
      try {
        // Target is three quarters of the maximum, truncated: a maximum of "512" gives 384, and
        // "255" gives 191.25, which truncates to 191.
        newHeapSize = (int) (Integer.parseInt(heapSizeMax) * 0.75f);
      } catch (NumberFormatException e) {
        throw new Exception("Failed to get maximum heap size from the device");
      }

      int currentHeapSize;
      try {
        // An unparsable current value counts as 0, so with a maximum of 512 the target 384 differs
        // and an update is sent.
        currentHeapSize = Integer.parseInt(heapSizeSet);
      } catch (NumberFormatException e) {
        logger.warn("Failed to parse current heap size");
        // treat as 0
        currentHeapSize = 0;
      }

      // No write when the target already matches; otherwise the current stack size is passed back
      // unchanged alongside the new heap size.
      if (newHeapSize == currentHeapSize) {
        logger.debug("Heap size is already set");
        return;
      }

      logger.debug("Updating heap size to {}", newHeapSize);
      device.updateMemorySettings(Integer.toString(newHeapSize), device.getStackSizeSet());

      logger.debug("Finished updating heap size");
    }
  }

  /**
   * Calling equals on the constant means a null command returns false rather than throwing.
   */
  private boolean isGetSpCommand(String command) {
    return GET_SP_COMMAND.equals(command);
  }

  private boolean isSetSpCommand(String command) {
    return SET_SP_COMMAND.equals(command);
  }

  private boolean isConfigureSmartSDKCommand(String command) {
    return SMART_SDK_COMMAND.equals(command);
  }

  private boolean isConfigureSDKJCommand(String command) {
    return SDKJ_COMMAND.equals(command);
  }

  /**
   * Linear search of COMMANDS by name; commands with a null option still resolve to their card.
   */
  private String getDisplayPanelType(String command) {
    for (String[] commandArray : COMMANDS) {
      if (commandArray[0].equals(command)) {
        return commandArray[1];
      }
    }
    throw new IllegalArgumentException(command + " is not a valid command");
  }
}
