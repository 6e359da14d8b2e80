/*
 * Builds the Swing tab where a user picks a device command and fills in its inputs, then turns
 * those inputs into runnable tasks that carry out the command on each device. A JList of command
 * labels drives a CardLayout panel that shows the matching input card. The labels, the card names
 * and the dispatch all come from rows of COMMANDS, so a row's position matters.
 * getCommandTaskGenerator validates the visible inputs into a Hashtable, and
 * DeviceCommandTaskGenerator hands that same table to one DeviceCommandTask per device; each task
 * updates its device's status and counts down the shared latch when it finishes. Update CVM adds a
 * firmware prerequisite check that compares part-number bases and revision-letter ranks, and it
 * can apply a newer firmware file from the repository before installing the CVM package.
 */
package cyrevel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxfw.FirmwareDeviceException;
import ricoh.rxop.rxfw.FirmwareFile;
import ricoh.rxop.rxfw.FirmwareFileException;
import ricoh.rxop.rxfw.RicohDeviceFirmware;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.CvmPackage;
import ricoh.rxop.rxinst.CvmZipPackage;
import ricoh.rxop.rxinst.CvmZipPackageException;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceWebServiceState;

/**
 * Device command input panel allowing users to provide input to the {@link DeviceCommandTaskGenerator}.
 * Users edit fields and choose the device command to run.
 */
public class DeviceCommandTab extends CommandTab implements PropertyChangeListener {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(DeviceCommandTab.class);
  /**
   * Each row holds the label that is shown and matched on, the CardLayout name of its input card,
   * and a third entry. Only rows with a non-null third entry are put into the list, which with
   * this table is the Reboot row alone. Elsewhere rows are reached by fixed position (COMMANDS[5]
   * is Update CVM, COMMANDS[7] is Update Pwd), so inserting or reordering rows changes which
   * branch a label reaches in getSelectedCommandProperties and DeviceCommandTask.run.
   */
  private final String[][] COMMANDS = {
    { "Get memory",             "emptyCard",        null },
    { "Set memory",             "memCard",          null },
    { "Get CVM Comms",          "emptyCard",        null },
    { "Set CVM Comms",          "cvmCommsCard",     null },
    { "CVM Features",           "cvmFeaturesCard",  null },
    { "Update CVM",             "updateCvmCard",    null },
    { "Reboot",                 "emptyCard",        "enabled" },
    { "Update Pwd",             "pwdCard",          null },
  };
  /**
   * Property for storing which command has been selected on the device command panel.
   */
  private final String KEY_COMMAND = "COMMAND";
  /**
   * Keys of the command property table built by getSelectedCommandProperties and read by
   * DeviceCommandTask. Device lock and the SSL feature are stored as Booleans, and KEY_FILE holds
   * a CvmZipPackage. The other keys, including the firmware-update flag, hold Strings.
   */
  private final String KEY_DEVICE_LOCK = "DEVICE_LOCK";
  private final String KEY_HEAP = "HEAP";
  private final String KEY_STACK = "STACK";
  private final String KEY_FILE = "FILE";
  private final String KEY_PASSWORD = "PASSWORD";
  private final String KEY_NEW_PASSWORD = "NEW_PASSWORD";
  private final String KEY_CVM_COMMS_HTTP = "CVM_COMMS_HTTP";
  private final String KEY_CVM_COMMS_HTTPS = "CVM_COMMS_HTTPS";
  private final String KEY_BELOW_128_BIT_SSL_KEY = "BELOW_128_BIT_SSL_KEY";
  private final String KEY_UPDATE_FIRMWARE = "UPDATE_FIRMWARE";

  /**
   * Main panel containing the command list and the command variable panel.
   */
  private JPanel cmdMainPnl;

  /**
   * List providing the command selection.
   * Part of {@link #cmdMainPnl}
   */
  private JList<String> deviceCommands;
  private JScrollPane deviceScrllPn;
  /**
   * Holds one input card per command under the names in the second column of COMMANDS; the list
   * listener switches cards by those names.
   */
  private JPanel cmdVarPnl;
  /**
   * Set to single selection, so the minimum selection index read by the listener is the one
   * selected row.
   */
  private ListSelectionModel listSelectionModel;
  private JPanel memCardPnl;
  private JTextField heapTxtFld;
  private JLabel heapLbl;
  private JTextField stackTxtFld;
  private JLabel stackLbl;
  private JPanel cvmCommsCardPnl;
  private JLabel cvmCommsOptionsLbl;
  /**
   * Three-state boxes whose state's string form is compared with disabled, selected and unselected
   * when the command properties are built.
   */
  private GreyableTrimodeCheckBox cvmCommsHttpChckBx;
  private GreyableTrimodeCheckBox cvmCommsHttpsChckBx;
  private JPanel cvmFeaturesCardPnl;
  private JCheckBox below128bitsslkeyChckBx;
  private JPanel updateCvmCardPnl;
  /**
   * Given a fresh CvmComboBoxModel by loadCvmFiles, with package versions as entries, highest
   * first.
   */
  private JComboBox<String> versionCmbBx;
  private JLabel versionLbl;
  /**
   * Its state becomes the text true or false under KEY_UPDATE_FIRMWARE, which decides whether
   * Update CVM checks firmware first or installs without checking.
   */
  private JCheckBox fwUpdateChckBx;
  private JLabel fwUpdateLbl;
  private JPanel pwdCardPnl;
  private JPasswordField currentPwdTxtFld;
  private JLabel currentPwdLbl;
  private JPasswordField newPwdTxtFld;
  private JLabel newPwdLbl;
  private JPasswordField newPwdConfirmTxtFld;
  /**
   * Panel provides a check box to determine if device locking is required by the target device.
   */
  private JPanel compSettingsPnl;
  private JLabel compSettingsLbl;
  /**
   * Read for every command and passed to setAllowDeviceLock before the command runs.
   */
  private JCheckBox deviceLockChckBx;

  /**
   * Builds all panels, wires the list to the card panel and registers for settings changes. The
   * list listener reads cmdVarPnl only when a selection event fires, so assigning that field
   * further down is enough.
   */
  public DeviceCommandTab() {
    setName("Device");
    
    deviceCommands = new JList<>();
    deviceCommands.setFont(new StandardDialogFont());
    DefaultListModel<String> cmdModel = new DefaultListModel<>();
    // Skips rows whose third entry is null, so list positions count only the listed rows.
    for (int i = 0; i < COMMANDS.length; i++) {
      if (COMMANDS[i][2] != null) {
        cmdModel.addElement(COMMANDS[i][0]);
      }
    }

    deviceCommands.setModel(cmdModel);
    listSelectionModel = deviceCommands.getSelectionModel();
    listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    deviceCommands.setSelectionModel(listSelectionModel);
    deviceCommands.setFixedCellWidth(COMMAND_JLIST_WIDTH);
    deviceCommands.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        CardLayout cl = (CardLayout) cmdVarPnl.getLayout();
        int index = listSelectionModel.getMinSelectionIndex();
        // A cleared selection reports -1 and leaves the current card on screen.
        if (index == -1) {
          return;
        }
        // Choosing Update CVM rereads the repository each time, so the version box picks up
        // packages added since the last load.
        if (COMMANDS[5][0].equals(deviceCommands.getSelectedValue())) {
          loadCvmFiles();
        }
        // The card name is taken from the COMMANDS row at the selected list position;
        // CardLayout.show leaves the current card in place for a name it does not know.
        cl.show(cmdVarPnl, COMMANDS[index][1]);
        cmdVarPnl.setVisible(true);
      }
    });

    // Must run before the layout below, which places compSettingsPnl.
    componentSettingsContents();

    cmdMainPnl = new JPanel();
    GroupLayout groupLayout = new GroupLayout(this);
    // Stacks the 19-pixel-high settings strip above the 275-pixel-high command area, and both
    // stretch horizontally.
    groupLayout.setHorizontalGroup(
        groupLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(groupLayout.createSequentialGroup()
                .addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(cmdMainPnl, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 935, Short.MAX_VALUE)
                    .addComponent(compSettingsPnl, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 925, Short.MAX_VALUE))
                .addGap(0))
    );
    groupLayout.setVerticalGroup(
        groupLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(groupLayout.createSequentialGroup()
                .addComponent(compSettingsPnl, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addGap(1)
                .addComponent(cmdMainPnl, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(496, Short.MAX_VALUE))
    );
    // No horizontal bar is shown; the list's fixed cell width and the 107-pixel column in the
    // layout below keep the labels in view.
    deviceScrllPn = new JScrollPane(deviceCommands);
    deviceScrllPn.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    deviceScrllPn.setPreferredSize(new Dimension(93, 139));

    cmdVarPnl = new JPanel();
    cmdVarPnl.setName("cmdVarJPanel");
    cmdVarPnl.setLayout(new CardLayout());

    GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
    // Command list on the left, then the 666-pixel-wide card panel with spare width left at the
    // end.
    gl_cmdMainPnl.setHorizontalGroup(
        gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_cmdMainPnl.createSequentialGroup()
                .addGap(1)
                .addComponent(deviceScrllPn, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                .addGap(1)
                .addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 666, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(150, Short.MAX_VALUE))
    );
    gl_cmdMainPnl.setVerticalGroup(
        gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_cmdMainPnl.createSequentialGroup()
                .addGap(0)
                .addGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
                    .addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deviceScrllPn, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(93, Short.MAX_VALUE))
    );
    cmdMainPnl.setLayout(gl_cmdMainPnl);

    setLayout(groupLayout);

    // Cards are built first and then registered under names that must match the second column of
    // COMMANDS.
    setupMemCardContents();
    setupCvmCommsCardContents();
    setupUpdateCvmCardContents();
    setupPwdCardContents();
    setupCvmFeaturesCardContents();
    // Blank card for commands that take no input, such as Get memory and Reboot.
    cmdVarPnl.add(new JPanel(), "emptyCard");
    cmdVarPnl.add(memCardPnl, "memCard");
    cmdVarPnl.add(cvmCommsCardPnl, "cvmCommsCard");
    cmdVarPnl.add(updateCvmCardPnl, "updateCvmCard");
    cmdVarPnl.add(pwdCardPnl, "pwdCard");
    cmdVarPnl.add(cvmFeaturesCardPnl, "cvmFeaturesCard");

    // Register for changes to the application wide settings.
    Settings.getInstance().addPropertyChangeListener(this);
  }

  /**
   * Contains a checkbox to select that the device needs device locking before being issued the command.
   */
  private void componentSettingsContents() {
    compSettingsPnl = new JPanel();
    compSettingsPnl.setName("compSettingsPnl");
    // A one-pixel black line along the bottom edge separates the strip from the command area
    // below.
    compSettingsPnl.setBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
    compSettingsPnl.setBackground(new Color(191, 205, 219));
    compSettingsPnl.setPreferredSize(new Dimension(140, 25));
    compSettingsLbl = new JLabel("Component Settings:");
    compSettingsLbl.setFont(new StandardDialogFont());
    deviceLockChckBx = new JCheckBox("Device locking");
    deviceLockChckBx.setFont(new StandardDialogFont());
    GroupLayout gl_compSettingsPnl = new GroupLayout(compSettingsPnl);
    // Label and check box sit in one row; the trailing 873-pixel gap pads the strip to the tab's
    // width.
    gl_compSettingsPnl.setHorizontalGroup(
        gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_compSettingsPnl.createSequentialGroup()
                .addGap(5)
                .addComponent(compSettingsLbl)
                .addGap(2)
                .addComponent(deviceLockChckBx)
                .addGap(873))
    );
    gl_compSettingsPnl.setVerticalGroup(
        gl_compSettingsPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(gl_compSettingsPnl.createSequentialGroup()
                .addGap(1)
                .addComponent(deviceLockChckBx, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addComponent(compSettingsLbl, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
    );
    compSettingsPnl.setLayout(gl_compSettingsPnl);
  }

  /**
   * Setup 'Set memory' data entry panel
   */
  private void setupMemCardContents() {
    memCardPnl = new JPanel();
    memCardPnl.setFont(new StandardDialogFont());
    memCardPnl.setName("memCard");

    // Heap and stack are kept as raw text; getSelectedCommandProperties rejects only empty values
    // and passes the strings on unparsed.
    heapTxtFld = new JTextField();
    heapTxtFld.setFont(new StandardDialogFont());

    heapLbl = new JLabel();
    heapLbl.setHorizontalAlignment(SwingConstants.LEFT);
    heapLbl.setFont(new StandardDialogFont());
    heapLbl.setText("Heap size (MB):");

    stackTxtFld = new JTextField();
    stackTxtFld.setFont(new StandardDialogFont());

    stackLbl = new JLabel();
    stackLbl.setHorizontalAlignment(SwingConstants.LEFT);
    stackLbl.setText("Stack size (KB):");
    stackLbl.setFont(new StandardDialogFont());
    GroupLayout gl_memCard = new GroupLayout(memCardPnl);
    // Two label/field rows with labels in a 90-pixel column and the fields just to their right.
    gl_memCard.setHorizontalGroup(
            gl_memCard.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(gl_memCard.createSequentialGroup()
                    .addGap(10)
                    .addGroup(gl_memCard.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(stackLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(heapLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                            .addGap(2)
                            .addGroup(gl_memCard.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(stackTxtFld, GroupLayout.DEFAULT_SIZE, 40, GroupLayout.DEFAULT_SIZE)
                            .addComponent(heapTxtFld, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE))
                            .addContainerGap(524, Short.MAX_VALUE))
    );
    gl_memCard.setVerticalGroup(
            gl_memCard.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(gl_memCard.createSequentialGroup()
                    .addGap(12)
                    .addGroup(gl_memCard.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(heapLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                            .addComponent(heapTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                            .addGap(12)
                            .addGroup(gl_memCard.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(stackLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                            .addComponent(stackTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(108, Short.MAX_VALUE))
    );

    memCardPnl.setLayout(gl_memCard);
  }

  private void setupCvmCommsCardContents() {
    cvmCommsCardPnl = new JPanel();
    cvmCommsCardPnl.setName("cvmCommsCard");
    cvmCommsOptionsLbl = new JLabel("CVM Comms Settings");
    cvmCommsOptionsLbl.setHorizontalTextPosition(SwingConstants.LEFT);
    cvmCommsOptionsLbl.setHorizontalAlignment(SwingConstants.LEFT);
    cvmCommsOptionsLbl.setFont(new StandardDialogFont());

    // The port numbers are label text only; what reaches the device is one boolean per service.
    cvmCommsHttpChckBx = new GreyableTrimodeCheckBox();
    cvmCommsHttpChckBx.setText("HTTP (8080)");
    cvmCommsHttpChckBx.setFont(new StandardDialogFont());
    cvmCommsHttpsChckBx = new GreyableTrimodeCheckBox();
    cvmCommsHttpsChckBx.setText("HTTPS (51443)");
    cvmCommsHttpsChckBx.setFont(new StandardDialogFont());
    GroupLayout gl_cvmCommsCardPnl = new GroupLayout(cvmCommsCardPnl);
    gl_cvmCommsCardPnl.setHorizontalGroup(
        gl_cvmCommsCardPnl.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(gl_cvmCommsCardPnl.createSequentialGroup()
            .addGroup(gl_cvmCommsCardPnl.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(gl_cvmCommsCardPnl.createSequentialGroup()
                .addGap(10).addComponent(cvmCommsOptionsLbl, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                .addGroup(gl_cvmCommsCardPnl.createSequentialGroup().addGap(30)
                    .addGroup(gl_cvmCommsCardPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cvmCommsHttpChckBx, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cvmCommsHttpsChckBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
            .addContainerGap(516, Short.MAX_VALUE)));
    gl_cvmCommsCardPnl.setVerticalGroup(
        gl_cvmCommsCardPnl.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(gl_cvmCommsCardPnl.createSequentialGroup()
            .addContainerGap().addComponent(cvmCommsOptionsLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addGap(4)
            .addComponent(cvmCommsHttpChckBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(3)
            .addComponent(cvmCommsHttpsChckBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(94, Short.MAX_VALUE)));
    // Linking both axes gives the two boxes the same width and height so they line up.
    gl_cvmCommsCardPnl.linkSize(SwingConstants.VERTICAL, new Component[] { cvmCommsHttpChckBx, cvmCommsHttpsChckBx });
    gl_cvmCommsCardPnl.linkSize(SwingConstants.HORIZONTAL, new Component[] { cvmCommsHttpChckBx, cvmCommsHttpsChckBx });
    cvmCommsCardPnl.setLayout(gl_cvmCommsCardPnl);
  }

  private void setupUpdateCvmCardContents() {
    updateCvmCardPnl = new JPanel();
    updateCvmCardPnl.setFont(new StandardDialogFont());
    updateCvmCardPnl.setName("updateCvmCard");

    versionCmbBx = new JComboBox<>();
    versionCmbBx.setFont(new StandardDialogFont());
    versionLbl = new JLabel();
    versionLbl.setHorizontalAlignment(SwingConstants.LEFT);
    versionLbl.setFont(new StandardDialogFont());
    versionLbl.setText("Version:");
    fwUpdateChckBx = new JCheckBox("F/W Update");
    fwUpdateChckBx.setToolTipText("Check repository and update device F/W if required");
    fwUpdateChckBx.setFont(new StandardDialogFont());
    // Firmware checking starts on, which is why the warning label starts hidden.
    fwUpdateChckBx.setSelected(true);
    fwUpdateLbl = new JLabel("Unchecking option may update device out of firmware specification");
    fwUpdateLbl.setVisible(false);
    fwUpdateLbl.setForeground(Color.RED);
    fwUpdateLbl.setFont(new StandardDialogFont());
    // Keeps the warning label visible exactly while the box is unchecked.
    fwUpdateChckBx.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (fwUpdateChckBx.isSelected()) {
          fwUpdateLbl.setVisible(false);
        }
        else if (!fwUpdateChckBx.isSelected()) {
          fwUpdateLbl.setVisible(true);
        }
      }
    });
    GroupLayout gl_comboCard = new GroupLayout(updateCvmCardPnl);
    // Version label and combo box on the first row, with the firmware check box and its warning on
    // the row below.
    gl_comboCard.setHorizontalGroup(
        gl_comboCard.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_comboCard.createSequentialGroup()
                .addGap(10)
                .addComponent(versionLbl, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addGap(2)
                .addGroup(gl_comboCard.createParallelGroup(Alignment.LEADING).addGroup(gl_comboCard.createSequentialGroup()
                    .addComponent(fwUpdateChckBx).addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(fwUpdateLbl, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE))
                    .addComponent(versionCmbBx, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(171, Short.MAX_VALUE))
    );
    gl_comboCard.setVerticalGroup(
        gl_comboCard.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_comboCard.createSequentialGroup()
                .addGap(12)
                .addGroup(gl_comboCard.createParallelGroup(Alignment.BASELINE)
                    .addComponent(versionCmbBx, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(versionLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addGap(6)
                .addGroup(gl_comboCard.createParallelGroup(Alignment.BASELINE).addComponent(fwUpdateChckBx)
                    .addComponent(fwUpdateLbl, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(116, Short.MAX_VALUE))
    );
    updateCvmCardPnl.setLayout(gl_comboCard);
  }

  private void setupPwdCardContents() {
    pwdCardPnl = new JPanel();
    pwdCardPnl.setFont(new StandardDialogFont());
    pwdCardPnl.setName("pwdCard");

    currentPwdTxtFld = new JPasswordField();
    currentPwdTxtFld.setFont(new StandardDialogFont());
    currentPwdLbl = new JLabel();
    currentPwdLbl.setHorizontalAlignment(SwingConstants.LEFT);
    currentPwdLbl.setText("Current Password:");
    currentPwdLbl.setFont(new StandardDialogFont());

    newPwdTxtFld = new JPasswordField();
    newPwdTxtFld.setFont(new StandardDialogFont());
    newPwdLbl = new JLabel();
    newPwdLbl.setHorizontalAlignment(SwingConstants.LEFT);
    newPwdLbl.setText("New Password:");
    newPwdLbl.setFont(new StandardDialogFont());

    newPwdConfirmTxtFld = new JPasswordField();
    newPwdConfirmTxtFld.setFont(new StandardDialogFont());

    // Small blue note above the three password rows.
    JLabel pwdChgNoteLabel = new JLabel("Note: Applies to device's 'remote-install' password ONLY.");
    pwdChgNoteLabel.setHorizontalAlignment(SwingConstants.LEFT);
    pwdChgNoteLabel.setForeground(new Color(30, 144, 255));
    pwdChgNoteLabel.setFont(new Font("Dialog", Font.PLAIN, 10));

    JLabel lblRetypeNewPassword = new JLabel("New Password(confirm):");
    lblRetypeNewPassword.setHorizontalAlignment(SwingConstants.LEFT);
    lblRetypeNewPassword.setFont(new StandardDialogFont());

    // GroupLayout for 'pwdCard' JPanel
    GroupLayout gl_pwdCard = new GroupLayout(pwdCardPnl);

    // The three labels share a column, and the three password fields stack beside them.
    gl_pwdCard.setHorizontalGroup(
        gl_pwdCard.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_pwdCard.createSequentialGroup()
                .addGap(10)
                .addGroup(gl_pwdCard.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(pwdChgNoteLabel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(gl_pwdCard.createSequentialGroup()
                        .addGroup(gl_pwdCard.createParallelGroup(Alignment.LEADING)
                            .addComponent(currentPwdLbl, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                            .addComponent(newPwdLbl, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblRetypeNewPassword, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                        .addGap(2)
                        .addGroup(gl_pwdCard.createParallelGroup(Alignment.TRAILING, false)
                            .addComponent(newPwdTxtFld, Alignment.LEADING)
                            .addComponent(currentPwdTxtFld, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(newPwdConfirmTxtFld, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap(378, Short.MAX_VALUE))
    );
    gl_pwdCard.setVerticalGroup(
        gl_pwdCard.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_pwdCard.createSequentialGroup()
                .addGap(12)
                .addComponent(pwdChgNoteLabel)
                .addGap(6)
                .addGroup(gl_pwdCard.createParallelGroup(Alignment.BASELINE)
                    .addComponent(currentPwdLbl, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(currentPwdTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addGap(6)
                .addGroup(gl_pwdCard.createParallelGroup(Alignment.BASELINE)
                    .addComponent(newPwdTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(newPwdLbl, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addGap(6)
                .addGroup(gl_pwdCard.createParallelGroup(Alignment.BASELINE)
                    .addComponent(newPwdConfirmTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRetypeNewPassword, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(63, Short.MAX_VALUE))
    );
    // Gives the three labels one width so their fields start at the same x position.
    gl_pwdCard.linkSize(SwingConstants.HORIZONTAL, new Component[] {
        currentPwdLbl, newPwdLbl, lblRetypeNewPassword });
    pwdCardPnl.setLayout(gl_pwdCard);
  }

  /**
   * Sets up the 'cvmFeaturesCardPnl' JPanel - Single check box
   */
  private void setupCvmFeaturesCardContents() {
    cvmFeaturesCardPnl = new JPanel();
    cvmFeaturesCardPnl.setName("cvmFeaturesCard");

    // Its state goes under KEY_BELOW_128_BIT_SSL_KEY as a Boolean and is turned into a feature
    // property value in run.
    below128bitsslkeyChckBx = new JCheckBox();
    below128bitsslkeyChckBx.setText("Below 128 bit SSL Key");
    below128bitsslkeyChckBx.setFont(new StandardDialogFont());
    GroupLayout gl_cvmFeaturesCardPnl = new GroupLayout(cvmFeaturesCardPnl);
    gl_cvmFeaturesCardPnl.setHorizontalGroup(
        gl_cvmFeaturesCardPnl.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_cvmFeaturesCardPnl.createSequentialGroup()
                .addGap(10)
                .addComponent(below128bitsslkeyChckBx)
                .addContainerGap(499, Short.MAX_VALUE))
    );
    gl_cvmFeaturesCardPnl.setVerticalGroup(
        gl_cvmFeaturesCardPnl.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_cvmFeaturesCardPnl.createSequentialGroup()
                .addGap(11)
                .addComponent(below128bitsslkeyChckBx)
                .addContainerGap(119, Short.MAX_VALUE))
    );
    cvmFeaturesCardPnl.setLayout(gl_cvmFeaturesCardPnl);
  }

  /**
   * Load the cvm files from the repository (driven by the application settings) into
   * a list. Switch the contents of the display list for the list of CVM's.
   */
  private void loadCvmFiles() {
    // A missing repository setting and a load failure both give an empty model, so the version box
    // has no selection and getSelectedCommandProperties rejects Update CVM with No CVM selected.
    File cvmRepo = Settings.getInstance().getCvmRepoDir();
    CvmZipPackage[] loadedCzps;
    try {
      if(cvmRepo == null) {
        loadedCzps = new CvmZipPackage[0];
      } else {
        loadedCzps = CvmZipPackage.Load(cvmRepo);
        // Sort Descending i.e. highest first
        Arrays.sort(loadedCzps, Collections.reverseOrder());
      }
    } catch (CvmZipPackageException e) {
      loadedCzps = new CvmZipPackage[0];
    }
    // A new model replaces the old one on each load, which drops any earlier selection.
    versionCmbBx.setModel(new CvmComboBoxModel(loadedCzps));

    // Index 0 is the highest package after the descending sort; with no packages nothing is
    // selected.
    if (versionCmbBx.getItemCount() != 0) {
      versionCmbBx.setSelectedIndex(0);
    }
  }

  /**
   * Reads firmware files from the directory returned by getCvmRepoDir, the same setting the CVM
   * list uses. A null setting or a FirmwareFileException gives an empty array, and the repository
   * search in fwCheckUpdateIfNeeded then finds nothing to apply.
   */
  private FirmwareFile [] getLoadedRfuFiles() {
    File rfuRepo = Settings.getInstance().getCvmRepoDir();
    FirmwareFile loadedFfs[];
    try {
      if (rfuRepo == null) {
        loadedFfs = new FirmwareFile[0];
      } else {
        loadedFfs = FirmwareFile.Load(rfuRepo);
      }
    } catch (FirmwareFileException e) {
      loadedFfs = new FirmwareFile[0];
    }
    return loadedFfs;
  }

  /**
   * Two part numbers are compatible when their first eight characters match exactly, and anything
   * after them, such as a revision letter, is ignored. For example ABCD1234C and ABCD1234 share
   * the base ABCD1234 and give true, while a null argument or one shorter than eight characters
   * gives false.
   */
  private boolean isCompatible(String deviceCurrentFwPartNum, String cvmMinimumFwPartNum)
  {
    boolean result = false;
    if (deviceCurrentFwPartNum != null && cvmMinimumFwPartNum != null
        && deviceCurrentFwPartNum.length() >= 8 && cvmMinimumFwPartNum.length() >= 8)
    {
      String l_basePartNo = deviceCurrentFwPartNum.substring(0, 8);
      String r_basePartNo = cvmMinimumFwPartNum.substring(0, 8);
      result = (l_basePartNo.compareTo(r_basePartNo) == 0) ? true : false;
    }
    else {
      result = false;
    }
    return result;
  }

  /**
   * Ranks a part number's revision so revisions can be compared as numbers. An eight-character
   * number has no suffix and ranks 0 through the underscore, and a nine-character one ranks by the
   * position of its last character in the map: ABCD1234 gives 0, ABCD1234A gives 1 and ABCD1234C
   * gives 3. Other lengths, a lowercase or digit suffix, or an argument that is neither a
   * FirmwareFile nor a String give -1.
   */
  private int getFwPartNoSuffixIndex(Object o)
  {
    int suffixIndex = -1;
    String suffix = null;
    String firmwarePartNo = null;

    if (o instanceof FirmwareFile)
    {
      if(!"".equals(((FirmwareFile)o).getPartNumber())) {
        if(((FirmwareFile)o).getPartNumber().length() == 9 || (((FirmwareFile)o).getPartNumber().length() == 8)) {
          firmwarePartNo = ((FirmwareFile)o).getPartNumber();
        }
      }
    }
    if (o instanceof String)
    {
      if (!"".equals(o)) {
        if (((String)o).length() == 9 || (((String)o).length() == 8)) {
          firmwarePartNo = (String)o;
        }
      }
    }
    // Covers wrong types and lengths other than 8 or 9, so below this point the length is one of
    // those two.
    if (firmwarePartNo == null) {
      return suffixIndex; // not a part number: no suffix to map
    }
    if(firmwarePartNo.length() == 8)
      {
        suffix = "_"; //if no suffix switch suffix to '_'
      } else {
        suffix = firmwarePartNo.substring(firmwarePartNo.length() - 1, firmwarePartNo.length()); //get suffix...
      }
    if (!"".equals(suffix)) {
      String mapAtoZ = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //char index map
      // indexOf gives -1 for any character outside the underscore-and-capitals map.
      suffixIndex = mapAtoZ.indexOf(suffix);
    }
    return suffixIndex;
  }

  /**
   * Determine device F/W minimum version using the selected CVM package.
   * @param rDevice the remote operation device
   * @param selectedCVM the selected CVM package
   * @param deviceCurrentFwPartNum the device's current F/W part number
   * @return the minimum firmware part number, or "unidentified" if none matches
   * @throws Exception if the CVM package contains no prerequisites
   */
  private String getCvmMinimumFwPartNumber(RicohJavaDevice rDevice,
      CvmZipPackage selectedCVM, String deviceCurrentFwPartNum) throws Exception {
    // Returned unchanged when no prerequisite matches; the caller then runs it through
    // isCompatible like any other part number.
    String cvmMinimumFwPartNo = "unidentified";
    boolean verifiedCompatible = false;
    Hashtable<?,?> prereqs = selectedCVM.getPrerequisites();
    // A package with no prerequisites stops the command here, and the message reaches the view
    // through run's catch.
    if(prereqs.isEmpty()) {
      throw new Exception("CVM package version " + selectedCVM.getVersion()
          + " doesn't contain firmware version information.\n");
    }
    // Hashtable key enumeration has no defined order, so when several keys match, which one is
    // picked is not fixed. The loop stops at the first key that starts with the device code and
    // whose part number shares the device's eight-character base.
    for(Enumeration<?> e = prereqs.keys() ; e.hasMoreElements() ;) {
      String key = (String)e.nextElement();
      try {
        if (key.startsWith(rDevice.getDeviceCode()) &&
            isCompatible(deviceCurrentFwPartNum, selectedCVM.getPrerequisitePartNumber(key))) {
          verifiedCompatible = true;
          cvmMinimumFwPartNo = selectedCVM.getPrerequisitePartNumber(key);
        }
      } catch (RxopException e1) {
        /* Gobble */
      }
      if(verifiedCompatible) break;
    }
    return cvmMinimumFwPartNo;
  }

  /**
   * Get current F/W for the given module and determine if current F/W meets the minimum F/W version
   * requirement for CVM update. If Firmware is out of spec, update device's F/W to fullfill CVM min F/W
   *
   * @return fwRequirementMet flag
   */
  private boolean fwCheckUpdateIfNeeded(DeviceContext device, RicohJavaDevice rDevice, Hashtable<String, Object> cmdProps,
      ClientView view, String fwModuleName) throws RxopException, Exception
  {
    // Requires cmdProps to hold the chosen package under KEY_FILE, which
    // getSelectedCommandProperties stores for Update CVM.
    boolean fwRequirementMet = false;
    boolean fwInRepository = false;
    StringBuffer messageBuffer = new StringBuffer();
    CvmZipPackage selectedCVM = (CvmZipPackage) cmdProps.get(KEY_FILE);

    // Checked before any firmware query, so a package for another device code fails without
    // touching the firmware device.
    if (!selectedCVM.supportsDevice(rDevice.getDeviceCode())) {
      throw new Exception("Update CVM pack selected is incompatible with device.\n");
    }
    // Check minimum F/W requirement
    String currentFwPartNo = null;

    RicohFwDevice rfwDevice;
    RicohDeviceFirmware[] fws;

    // Firmware info is read from getrfwDevice(2) first. If that throws, it is read from 0, and if
    // 0 returns an empty list, 2 is tried again; a FirmwareDeviceException in this fallback is
    // rethrown as a plain Exception with the same message.
    try {
      rfwDevice = device.getrfwDevice(2);
      fws = rfwDevice.getFirmwareInfo();
    } catch (FirmwareDeviceException fde) {
      try {
        rfwDevice = device.getrfwDevice(0);
        fws = rfwDevice.getFirmwareInfo();
        if (fws.length == 0) {
          rfwDevice = device.getrfwDevice(2);
          fws = rfwDevice.getFirmwareInfo();
        }
      } catch (FirmwareDeviceException fdex) {
        throw new Exception(fdex.getMessage());
      }
    }

    // An empty firmware list ends the command with an exception instead of comparing against
    // nothing.
    if(fws.length == 0) {
      throw new Exception("No firmwares found.");
    }
    // The first module whose name contains fwModuleName supplies the current part number. If none
    // matches, the part number stays null, every isCompatible call with it returns false, and the
    // method returns false without updating anything.
    for (int i = 0; i < fws.length; i++) {
      if (fws[i].getModuleName().contains(fwModuleName)) {
        currentFwPartNo = fws[i].getPartNumber();
        break;
      }
    }
    String minimumFwPartNo = getCvmMinimumFwPartNumber(rDevice, selectedCVM, currentFwPartNo);

    // Check current F/W partition suffix contains a value or greater than
    // minimum F/W suffix, CVM enterprise is backward compatible with F/W 
    // trunks as long as the F/W base numbers are the same.
    if (isCompatible(minimumFwPartNo, currentFwPartNo)) { // compatible base firmware number check
      // Together the two conditions mean the current rank is strictly below the minimum rank;
      // equal ranks or a higher current rank go to the else branch and count as met. Example:
      // current ABCD1234A (rank 1) against minimum ABCD1234C (rank 3) takes the update path, while
      // ABCD1234C or ABCD1234D against the same minimum is accepted.
      if (getFwPartNoSuffixIndex(currentFwPartNo) != getFwPartNoSuffixIndex(minimumFwPartNo) &&
          (getFwPartNoSuffixIndex(currentFwPartNo) <= getFwPartNoSuffixIndex(minimumFwPartNo))) { // try update F/W
        if (getFwPartNoSuffixIndex(currentFwPartNo) < getFwPartNoSuffixIndex(minimumFwPartNo)) { // try update F/W
          messageBuffer.append("[" + device.getIp() + "] Minimum " +
              fwModuleName + " F/W version("+minimumFwPartNo+") requirement not met\n");

          // Check if repo contains a newer(more up to date) version up to the minimum FW requirement and update
          FirmwareFile[] repositoryFfs = getLoadedRfuFiles(); // get F/W repository
          FirmwareFile repoFfDesignate = null;
          // Candidates must share the minimum's base and rank at or above it. The first candidate
          // is taken, and a later one replaces it only when its rank is higher and both ranks are
          // mappable. Example with minimum rank 3 and repository files ranked 2, 3 and 5 in that
          // order: the rank-2 file is skipped, the rank-3 file is taken, and the rank-5 file then
          // replaces it.
          for (int f = 0; f < repositoryFfs.length; f++) {
            if ((getFwPartNoSuffixIndex(minimumFwPartNo) < getFwPartNoSuffixIndex(repositoryFfs[f]) ||
                getFwPartNoSuffixIndex(minimumFwPartNo) == getFwPartNoSuffixIndex(repositoryFfs[f])) && isCompatible(minimumFwPartNo, repositoryFfs[f].getPartNumber())) {
              if (repoFfDesignate == null) {
                repoFfDesignate = repositoryFfs[f]; //compatible, init designate object or update with clause
              } else if ((getFwPartNoSuffixIndex(repoFfDesignate) < getFwPartNoSuffixIndex(repositoryFfs[f])) &&
                  getFwPartNoSuffixIndex(repoFfDesignate) != -1 && getFwPartNoSuffixIndex(repositoryFfs[f]) != -1) {
                  // update designate, ignore if either part number suffix isn't mappable A-Z|_
                repoFfDesignate = repositoryFfs[f];
              }
            }
          }

          // Applying the chosen file marks the requirement met; a firmware device failure aborts
          // the whole command through run's catch, so no CVM is installed.
          if (repoFfDesignate != null) {
            fwInRepository = true;
            messageBuffer.append("[" + device.getIp() + "] Found latest supported F/W version(" +
                repoFfDesignate.getPartNumber() + " - " + repoFfDesignate.getModuleName() + " - " +
                repoFfDesignate.getVersion() + ")\n");
            try {
              rfwDevice.updateFirmware(repoFfDesignate); // apply F/W update...
            } catch (FirmwareDeviceException fde) {
              throw new Exception(fde.getMessage());
            }
            messageBuffer.append("[" + device.getIp() + "] F/W Update complete, minimum F/W requirement met for Update CVM\n");
            fwRequirementMet = true;
          }
        }
      } else {
        messageBuffer.append("[" + device.getIp() + "] Minimum " +
            fwModuleName + " F/W version(" + minimumFwPartNo + ") requirement met\n");
        fwRequirementMet = true;
      }
    }
    // Reached when the bases matched but no repository file qualified. When the bases differ,
    // nothing is appended here and the method still returns false.
    if (!fwInRepository && !fwRequirementMet && isCompatible(minimumFwPartNo, currentFwPartNo))
    {
      messageBuffer.append("[" + device.getIp() + "] Minimum " +
          fwModuleName + " F/W version(" + minimumFwPartNo + "), or later, not found in repository");
    }
    // All collected lines are shown at once through the view's single-argument display, even when
    // nothing was appended.
    view.display(messageBuffer.toString());
    return fwRequirementMet;
  }

  /**
   * Based on what device command has been selected, build the properties hashtable
   * for the device command task. Also validates that all mandatory values has been provided
   * by the user.
   *
   * @throws IllegalArgumentException thrown if required data has not been populated.
   */
  private Hashtable<String, Object> getSelectedCommandProperties() throws IllegalArgumentException {
    // Only the branch for the selected label reads its card's fields; commands with no inputs
    // carry just the label and the lock flag.
    Hashtable<String, Object> cmdProps = new Hashtable<>();
    String selectedCommand = deviceCommands.getSelectedValue();
    if (selectedCommand == null) {
      throw new IllegalArgumentException("No command selected.");
    }
    cmdProps.put(KEY_COMMAND, selectedCommand);
    // Stored for every command, because run unboxes it without checking for absence.
    cmdProps.put(KEY_DEVICE_LOCK, deviceLockChckBx.isSelected());

    // Only emptiness is checked here; the text is not parsed as a number.
    if (COMMANDS[1][0].equals(selectedCommand)) {
      String heap = heapTxtFld.getText();
      if (heap == null || "".equals(heap)) {
        throw new IllegalArgumentException("No heap size specified.");
      }
      String stack = stackTxtFld.getText();
      if (stack == null || "".equals(stack)) {
        throw new IllegalArgumentException("No stack size specified.");
      }
      cmdProps.put(KEY_HEAP, heap);
      cmdProps.put(KEY_STACK, stack);
    } else if (COMMANDS[3][0].equals(selectedCommand)) {
      // The state strings are stored as they are, and run looks for selected when deciding to turn
      // a service on.
      String http = cvmCommsHttpChckBx.getState().toString();
      String https = cvmCommsHttpsChckBx.getState().toString();
      // Both boxes disabled means there is nothing to change, so the command is refused.
      if ("disabled".equals(http) && "disabled".equals(https)) {
        throw new IllegalArgumentException("No selection.");
      }
      // Both boxes unselected would turn both services off, and this combination is refused.
      if ("unselected".equals(http) && "unselected".equals(https)) {
        throw new IllegalArgumentException("Invalid selection.");
      }
      // A disabled box leaves its key out, and run then keeps the device's current state for that
      // service.
      if (!"disabled".equals(http)) {
        cmdProps.put(KEY_CVM_COMMS_HTTP, http);
      }
      if (!"disabled".equals(https)) {
        cmdProps.put(KEY_CVM_COMMS_HTTPS, https);
      }
    } else if (COMMANDS[4][0].equals(selectedCommand)) {
      cmdProps.put(KEY_BELOW_128_BIT_SSL_KEY, below128bitsslkeyChckBx.isSelected());
    } else if (COMMANDS[5][0].equals(selectedCommand)) {
      CvmComboBoxModel model = (CvmComboBoxModel) versionCmbBx.getModel();
      // JComboBox finds this index by matching the model's selected item, a version string,
      // against getElementAt, so two packages with the same version resolve to the first of them.
      int index = versionCmbBx.getSelectedIndex();
      if (index == -1) {
        throw new IllegalArgumentException("No CVM selected.");
      }
      // Stored as the text true or false, which run compares as strings.
      String fwUpdate = String.valueOf(fwUpdateChckBx.isSelected());
      cmdProps.put(KEY_FILE, model.get(index));
      cmdProps.put(KEY_UPDATE_FIRMWARE, fwUpdate);
    } else if (COMMANDS[7][0].equals(selectedCommand)) {
      String currentPwd = new String(currentPwdTxtFld.getPassword());
      if (currentPwd == null || "".equals(currentPwd)) {
        throw new IllegalArgumentException("Current password not specified.");
      }
      cmdProps.put(KEY_PASSWORD, currentPwd);
      String newPwd = new String(newPwdTxtFld.getPassword());
      String confirmNewPwd = new String(newPwdConfirmTxtFld.getPassword());
      // The match is checked before the default below is applied, so two empty fields pass.
      if(!newPwd.equals(confirmNewPwd)) {
        throw new IllegalArgumentException("New password mismatch.");
      }
      // Set new pwd to 'ricoh' if no password is specified
      if ("".equals(newPwd)) {
          // With both new-password fields empty, a fixed default password is stored instead.
          newPwd = "ricoh";
      }
      cmdProps.put(KEY_NEW_PASSWORD, newPwd);
    }
    Utilities.printCommandProperties(cmdProps);
    return cmdProps;
  }

  @Override
  public CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException {
    // Inputs are validated here, on the caller's thread, so an IllegalArgumentException reaches
    // the caller before any task is created.
    return new DeviceCommandTaskGenerator(getSelectedCommandProperties());
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only a cvm-repo change from the settings singleton reloads the version list; other
    // properties and sources are ignored.
    if (evt.getSource() == Settings.getInstance()) {
      if (evt.getPropertyName().equals("cvm-repo")) {
        loadCvmFiles();
      }
    }
  }

  /*
   * List Model of all CVM packages in Repository
   */
  class CvmComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String>
  {
    private static final long serialVersionUID = 1L;
    /**
     * Starts null, so a new model has no selection until loadCvmFiles selects index 0; afterwards
     * it holds the item the combo box last selected.
     */
    private Object selectedItem = null;
    List<CvmZipPackage> cvmFiles = null;
    public CvmComboBoxModel(CvmZipPackage[] fws)
    {
      // Arrays.asList gives a fixed-size list view over the passed array.
      this.cvmFiles = Arrays.asList(fws);
    }
    /**
     * Returns the package itself by position; getSelectedCommandProperties stores this under
     * KEY_FILE.
     */
    public CvmZipPackage get(int index) {
      return this.cvmFiles.get(index);
    }
    @Override
    public int getSize() {
      return this.cvmFiles.size();
    }
    @Override
    public String getElementAt(int index) {
      // The combo box displays and matches on the package version string.
      return this.get(index).getVersion();
    }
    @Override
    public void setSelectedItem(Object anItem) {
      this.selectedItem = anItem;
    }
    @Override
    public Object getSelectedItem() {
      return selectedItem;
    }
  }

  /**
   * Creates the tasks to perform device commands.
   */
  class DeviceCommandTaskGenerator implements CommandTaskGenerator {
      /**
       * Filled once at construction; each task created below receives this same table and only
       * reads from it.
       */
      Hashtable<String, Object> cmdProps = null;

      public DeviceCommandTaskGenerator(Hashtable<String, Object> cmdProps) {
          this.cmdProps = cmdProps;
      }

      @Override
      public Runnable create(DeviceContext device, ClientView view, 
              CountDownLatch latch){
          // One task per device, all sharing the same view, latch and property table.
          return new DeviceCommandTask(device, view, latch, cmdProps);
      }

    @Override
    public void doAfterFinished() {
      // Nothing to do
    }
  }

  /**
   * Device command task sends a command to a device using the remote operation library. The output of the device is returned via
   * the view.
   */
  class DeviceCommandTask implements Runnable{

    /**
     * Device whose status this task moves from init through executing to a final value.
     */
    private DeviceContext device = null;
    private ClientView view = null;
    /**
     * Shared across all tasks from one generator and counted down once by each of them.
     */
    private CountDownLatch latch = null;
    private Hashtable<String, Object> cmdProps;

    public DeviceCommandTask(DeviceContext device, ClientView view, CountDownLatch latch, Hashtable<String, Object> cmdProps) {
      this.device = device;
      this.view = view;
      this.latch = latch;
      this.cmdProps = cmdProps;
    }

    @Override
      public void run() {
        // Read before the try so that the catch can log which command failed.
        String cmd = (String)cmdProps.get(KEY_COMMAND);
        try {
          // Status goes to init before the device handle is fetched and to executing once the lock
          // preference is set; an exception at any point switches it to error in the catch.
          device.setStatusInit();
          RicohJavaDevice rDevice = device.getrDevice();
          rDevice.setAllowDeviceLock((Boolean)cmdProps.get(KEY_DEVICE_LOCK));
          device.setStatusExecuting();

          // Heap and stack settings are labelled in MB and Kb, while the free and total figures
          // are labelled in bytes.
          if (COMMANDS[0][0].equals(cmd)) {
            StringBuffer messageBuffer = new StringBuffer ();
            messageBuffer.append("Device Memory Info\n");
            messageBuffer.append("Heap: " + rDevice.getHeapSizeSet() + " MB \n");
            messageBuffer.append("Heap(Max): " + rDevice.getHeapSizeMax() + " MB \n");
            messageBuffer.append("Heap(Min): " + rDevice.getHeapSizeMin() + " MB \n");
            messageBuffer.append("Heap(Default): " + rDevice.getHeapSizeDefault() + " MB \n");
            messageBuffer.append("Stack: " + rDevice.getStackSizeSet() + " Kb \n");
            messageBuffer.append("Stack(Max): " + rDevice.getStackSizeMax() + " Kb \n");
            messageBuffer.append("Stack(Min): " + rDevice.getStackSizeMin() + " Kb \n");
            messageBuffer.append("Stack(Default): " + rDevice.getStackSizeDefault() + " Kb \n\n");
            messageBuffer.append("Heap(Free): " + rDevice.getHeapSizeFree() + " bytes \n");
            messageBuffer.append("Heap(Total): " + rDevice.getHeapSizeTotal() + " bytes \n");
            messageBuffer.append("Memory(Free): " + rDevice.getVmSizeFree() + " bytes \n");
            messageBuffer.append("Memory(Total): " + rDevice.getVmSizeTotal() + " bytes \n");
            // Waits for status progress before showing the output, which is why this command is
            // left out of the trailing wait at the end.
            device.waitForStatusProgress(device);
            view.display(device, messageBuffer.toString());
          } else if (COMMANDS[1][0].equals(cmd)) {
            // The heap and stack strings are passed to the device unparsed.
            rDevice.updateMemorySettings((String)cmdProps.get(KEY_HEAP), (String)cmdProps.get(KEY_STACK));
          } else if (COMMANDS[2][0].equals(cmd)) {
            StringBuffer messageBuffer = new StringBuffer ();
            messageBuffer.append("CVM Comms -  Http: " + rDevice.getWebServiceHttp() + " Https: " + rDevice.getWebServiceHttps());
            device.waitForStatusProgress(device);
            view.display(device, messageBuffer.toString());
          } else if (COMMANDS[3][0].equals(cmd)) {
            boolean http = false;
            boolean https = false;
            // A missing key keeps the device's current state, and a present key is on only when it
            // reads selected. Example: with HTTP disabled, HTTPS selected and HTTP currently
            // ACTIVE, the call below receives true, true.
            if (!cmdProps.containsKey(KEY_CVM_COMMS_HTTP)) {
              if (rDevice.getWebServiceHttp() == RicohJavaDeviceWebServiceState.ACTIVE) {
                http = true;
              }
            } else {
              if ("selected".equals(cmdProps.get(KEY_CVM_COMMS_HTTP))) {
                http = true;
              }
            }
            if (!cmdProps.containsKey(KEY_CVM_COMMS_HTTPS)) {
              if (rDevice.getWebServiceHttps() == RicohJavaDeviceWebServiceState.ACTIVE) {
                https = true;
              }
            } else {
              if ("selected".equals(cmdProps.get(KEY_CVM_COMMS_HTTPS))) {
                https = true;
              }
            }
            rDevice.updateWebServiceSettings(http, https);
          } else if (COMMANDS[4][0].equals(cmd)) {
            Properties props = new Properties();
            // A checked box maps to property value 0 and an unchecked one to 1.
            if ((Boolean) cmdProps.get(KEY_BELOW_128_BIT_SSL_KEY)) {
              props.put("Below 128 bit SSL Key", "0");
            } else {
              props.put("Below 128 bit SSL Key", "1");
            }
            rDevice.setExtendedFeatureFunctions(props);
          } else if (COMMANDS[5][0].equals(cmd)) {
            boolean updateCvmForced = false;
            boolean fwRequirementMet = false;
            String fwModuleName = "System/Copy";

            // With the flag true, the install depends on the firmware check; with false, it is
            // forced. A failed check leaves both flags false, and the install is refused below.
            if ("true".equals(cmdProps.get(KEY_UPDATE_FIRMWARE))) {
              fwRequirementMet = fwCheckUpdateIfNeeded(device, rDevice, cmdProps, view, fwModuleName);
            }
            else if ("false".equals(cmdProps.get(KEY_UPDATE_FIRMWARE))) {
              updateCvmForced = true; // Update F/W requirement unchecked.
            }

            if(!updateCvmForced && !fwRequirementMet) {
              // Status 99 plus a two-second pause comes before the refusal message; the finally
              // block may then move the status to 100.
              device.setStatus("99");
              try { Thread.sleep(2000); } catch (InterruptedException e){}
              view.display(device, "Unable to Update CVM, minimum " + fwModuleName + " F/W version requirement not met\n");
            } else {
              // Installs the package stored under KEY_FILE, then refreshes the device context.
              rDevice.updateCVM((CvmPackage)cmdProps.get(KEY_FILE));
              device.refresh();
            }
          } else if (COMMANDS[6][0].equals(cmd)) {
            // The reboot option is set before reboot is called.
            rDevice.setRebootBoth(true);
            rDevice.reboot();
          } else if (COMMANDS[7][0].equals(cmd)) {
            String currentPwd = (String) cmdProps.get(KEY_PASSWORD);
            // Password needs to be valid to be changed...
            if (!device.checkPwd(currentPwd)) {
              // The current password is checked against the device before changePassword runs; a
              // wrong one ends the command here, and the catch shows this message.
              throw new IllegalArgumentException("Authentication failed, wrong password.");
            }
            rDevice.changePassword((String) cmdProps.get(KEY_NEW_PASSWORD));
          }
          // Every command except Get memory waits for status progress here after its work is done.
          if (!COMMANDS[0][0].equals(cmd)) {
            device.waitForStatusProgress(device);
          }
        } catch (Exception e) {
            // Any failure, including the exceptions thrown inside this method, is logged with the
            // command label, marks the device with the error status and shows the exception
            // message.
            logger.error("Error running device command: {}", cmd, e);
            device.setStatusError();
            view.display(device, e.getMessage());
        } finally {
          // Unless the command operation is already done or the status string is error, the status
          // is set to 100 and held for one second.
          if (!device.getCmdOp().isDone() && !device.getStatus().equals("error")) {
            device.setStatus("100");
            try { Thread.sleep(1000); } catch (InterruptedException e){}
          }
          // Counting down in finally means failed commands also release the caller waiting on the
          // latch.
          latch.countDown();
        }
      }
  }
}
