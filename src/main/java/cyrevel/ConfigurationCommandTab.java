/*
 * Builds a Swing tab that lists six configuration commands and, for each, prepares and runs a
 * Configurator call against one or more devices. Picking a list entry shows the CardLayout card
 * that holds that command's options. getCommandTaskGenerator checks the chosen command and its
 * field values, packs them into a Hashtable, and wraps it in a generator. The generator's create
 * method returns one ConfigurationCommandTask per device. Each task gets a Configurator from its
 * device, dispatches on the command string, reports status and results to the ClientView, and
 * always counts down the shared latch. Code throughout indexes COMMANDS by row position (0 Get
 * Conf to 5 Set AP), and its second column names the card to show, so reordering rows changes
 * behaviour everywhere.
 */
package cyrevel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ricoh.rxop.rxconf.Configurator;

/**
 * The configuration command tab contains the options for all Configuration related API
 * methods.
 * 
 */
public class ConfigurationCommandTab extends CommandTab {

	private static final long serialVersionUID = 1L;

	// The logger
	private static final Logger logger = LoggerFactory
			.getLogger(ConfigurationCommandTab.class);

	// Command strings value
	private final String[][] COMMANDS = {
			{ "Get Conf", "confCard" },
			{ "Set Conf", "confCard" },
			{ "Read Conf", "confCard" },
			{ "Write Conf", "confCard" },
			{ "Get AP", "emptyCard" },
			{ "Set AP", "setapconfCard" }
	};

	// Command property key values
	private final String KEY_COMMAND = "COMMAND";
	/**
	 * These keys are shared by getSelectedCommandProperties, which fills the table, and
	 * ConfigurationCommandTask.run, which reads it. RXCONF_SERVLET holds a Boolean, CONF_ID a
	 * String, FILE a java.io.File and AP one of the VALUE_AP_* strings, and run casts each to that
	 * type.
	 */
	private final String KEY_RXCONF_SERVLET = "RXCONF_SERVLET";
	private final String KEY_CONF_ID = "CONF_ID";
	private final String KEY_FILE = "FILE";
	private final String KEY_AP = "AP";

	// AP settings value
	private final String VALUE_AP_NONE = "none";
	/**
	 * These are also the combo box entries, in display order. run turns each into a pair of
	 * enable/disable values for "panel-service" and "pcscd".
	 */
	private final String VALUE_AP_PANEL = "panel";
	private final String VALUE_AP_PCSCD = "pcscd";
	private final String VALUE_AP_BOTH = "both";

	private JPanel cmdMainPnl;
	private JList<String> configurationCommands;
	private JScrollPane configurationScrllPn;
	
	// Command option panel
	public JPanel cmdVarPnl;
	
	// List selection model
	private ListSelectionModel listSelectionModel;

	// Command panels
	private JPanel confCardPnl;
	private JLabel confIdLbl;
	private JTextField confIdTxtFld;
	/**
	 * The file row (label, field and browse button) is hidden for Get Conf and shown for the other
	 * commands that use the conf card.
	 */
	private JLabel confFileLbl;
	private JTextField confFileTxtFld;
	private JButton confBrowseBttn;

	/**
	 * The Set AP card has only a label and a combo box of AP options.
	 */
	private JPanel setapconfCardPnl;
	private JLabel setapLbl;
	private JComboBox<String> setapCmbBx;

	/**
	 * The strip above the command list holds the single RxconfServlet checkbox. Its state is sent
	 * with every command and passed to device.getConfigurator.
	 */
	private JPanel compSettingsPnl;
	private JLabel compSettingsLbl;
	private JCheckBox rxconfServletChckBx;

	/**
	 * Constructor
	 */
	public ConfigurationCommandTab() {

		// The list shows column 0 of COMMANDS in order, so a list index is also a COMMANDS row
		// index. The selection listener relies on this when it picks the card.
		this.setName("Configuration");
		configurationCommands = new JList<String>();
		configurationCommands.setFont(new StandardDialogFont());
		DefaultListModel<String> cmdModel = new DefaultListModel<String>();
		for (int i = 0; i < COMMANDS.length; i++)
			cmdModel.addElement(COMMANDS[i][0]);
		configurationCommands.setModel(cmdModel);
		listSelectionModel = configurationCommands.getSelectionModel();
		// Single selection makes getMinSelectionIndex the one selected row, or -1 when nothing is
		// selected.
		listSelectionModel
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		configurationCommands.setSelectionModel(listSelectionModel);

		configurationCommands.setFixedCellWidth(COMMAND_JLIST_WIDTH);

		configurationCommands
				.addListSelectionListener(new ListSelectionListener() {
					// The card is chosen from the list index, while the file row's visibility is
					// chosen by comparing the selected text with the Get Conf name.
					public void valueChanged(ListSelectionEvent e) {
						CardLayout cl = (CardLayout) (cmdVarPnl.getLayout());
						int index = listSelectionModel.getMinSelectionIndex();
						// An event with no selection (index -1) leaves the card and its visibility
						// unchanged.
						if (index == -1)
							return;
						// Get Conf needs only a configuration ID. Set, Read and Write Conf share
						// the same card but also need a file, so they show the file row again.
						if (COMMANDS[0][0].equals(configurationCommands
								.getSelectedValue())) {
							confFileLbl.setVisible(false);
							confFileTxtFld.setVisible(false);
							confBrowseBttn.setVisible(false);
						} else {
							confFileLbl.setVisible(true);
							confFileTxtFld.setVisible(true);
							confBrowseBttn.setVisible(true);
						}
						// The card name in column 1 must match a name registered on cmdVarPnl at
						// the end of the constructor. For example, Set AP (row 5) shows
						// "setapconfCard".
						cl.show(cmdVarPnl, COMMANDS[index][1]);
						cmdVarPnl.setVisible(true);
					}
				});

		// compSettingsPnl must be built here, before the layout groups below add it as a
		// component.
		componentSettingsContents();
		cmdMainPnl = new JPanel();

		// The outer layout puts the 19-pixel settings strip on top, then the 275-pixel command
		// panel, with both stretching to the tab's width.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout
				.createParallelGroup(Alignment.TRAILING)
				.addGroup(
						groupLayout
								.createSequentialGroup()
								.addGap(0)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.TRAILING)
												.addComponent(cmdMainPnl,
														Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														760, Short.MAX_VALUE)
												.addComponent(
														compSettingsPnl,
														Alignment.LEADING,
														GroupLayout.PREFERRED_SIZE,
														760, Short.MAX_VALUE))
								.addGap(0)));

		groupLayout
				.setVerticalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addGap(0)
										.addComponent(compSettingsPnl,
												GroupLayout.PREFERRED_SIZE, 19,
												GroupLayout.PREFERRED_SIZE)
										.addGap(1)
										.addComponent(cmdMainPnl,
												GroupLayout.PREFERRED_SIZE,
												275, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(30, Short.MAX_VALUE)));

		configurationScrllPn = new JScrollPane(configurationCommands);
		// permanently hide horizontal scrollbar
		configurationScrllPn
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// A fixed preferred size together with a 107-pixel layout width keeps the list column
		// narrow. Long entries are clipped rather than scrolled, because the horizontal scrollbar
		// is disabled.
		configurationScrllPn.setPreferredSize(new Dimension(93, 139));

		// cmdVarPnl must exist before gl_cmdMainPnl places it next to the list.
		cmdVarPnl = new JPanel();
		cmdVarPnl.setName("cmdVarJPanel");
		cmdVarPnl.setLayout(new CardLayout());
		// Inside the command panel, the list takes 107 pixels, there is a 1-pixel gap, and the
		// option cards take 535 pixels. The remaining width is slack.
		GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
		gl_cmdMainPnl.setHorizontalGroup(gl_cmdMainPnl
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_cmdMainPnl
								.createSequentialGroup()
								.addGap(1)
								.addComponent(configurationScrllPn,
										GroupLayout.PREFERRED_SIZE, 107,
										GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(cmdVarPnl,
										GroupLayout.PREFERRED_SIZE, 535,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(116, Short.MAX_VALUE)));
		gl_cmdMainPnl.setVerticalGroup(gl_cmdMainPnl
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_cmdMainPnl
								.createSequentialGroup()
								.addGap(0)
								.addGroup(
										gl_cmdMainPnl
												.createParallelGroup(
														Alignment.LEADING)
												.addComponent(cmdVarPnl,
														GroupLayout.PREFERRED_SIZE,
														182,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														configurationScrllPn,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addContainerGap(93, Short.MAX_VALUE)));
		cmdMainPnl.setLayout(gl_cmdMainPnl);

		this.setLayout(groupLayout);

		// add contents to cmdVarPnl

		setupSConfContents();
		setupApConfContents();
		// Get AP maps to this empty card because it takes no options. The three names registered
		// here are the values used in column 1 of COMMANDS.
		cmdVarPnl.add(new JPanel(), "emptyCard");
		cmdVarPnl.add(confCardPnl, "confCard");
		cmdVarPnl.add(setapconfCardPnl, "setapconfCard");
	}

	/**
	 * Builds the settings strip: a light blue-grey bar with a one-pixel black bottom border,
	 * holding a label and the servlet checkbox.
	 */
	private void componentSettingsContents() {
		compSettingsPnl = new JPanel();
		compSettingsPnl.setName("compSettingsPnl");
		compSettingsPnl.setBorder(new MatteBorder(0, 0, 1, 0, new Color(
				0, 0, 0)));
		compSettingsPnl.setBackground(new Color(191, 205, 219));
		compSettingsPnl.setPreferredSize(new Dimension(140, 25));

		compSettingsLbl = new JLabel("Component Settings:");
		compSettingsLbl.setFont(new StandardDialogFont());

		rxconfServletChckBx = new JCheckBox("RxconfServlet");
		// The checkbox starts selected, so commands send true for RXCONF_SERVLET unless the user
		// clears it.
		rxconfServletChckBx.setSelected(true);
		rxconfServletChckBx.setFont(new StandardDialogFont());

		GroupLayout gl_compSettingsPnl = new GroupLayout(compSettingsPnl);
		gl_compSettingsPnl.setHorizontalGroup(gl_compSettingsPnl
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_compSettingsPnl
								.createSequentialGroup()
								.addGap(5)
								.addComponent(compSettingsLbl)
								.addGap(2)
								.addComponent(rxconfServletChckBx)
								.addGap(873)));
		gl_compSettingsPnl.setVerticalGroup(gl_compSettingsPnl
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_compSettingsPnl
								.createSequentialGroup()
								.addGap(1)
								.addComponent(rxconfServletChckBx,
										GroupLayout.PREFERRED_SIZE, 15,
										GroupLayout.PREFERRED_SIZE))
				.addComponent(compSettingsLbl, GroupLayout.PREFERRED_SIZE, 19,
						GroupLayout.PREFERRED_SIZE));
		compSettingsPnl.setLayout(gl_compSettingsPnl);
	}

	/**
	 * Builds the card shared by Get, Set, Read and Write Conf. It has an ID row and a file row
	 * with a browse button, laid out as a 55-pixel label column next to a field column.
	 */
	private void setupSConfContents() {
		confCardPnl = new JPanel();
		confCardPnl.setToolTipText("");
		confCardPnl.setFont(new StandardDialogFont());
		confCardPnl.setName("confCard");
		confIdLbl = new JLabel();
		confIdLbl.setFont(new StandardDialogFont());
		confIdLbl.setHorizontalAlignment(SwingConstants.LEFT);
		confIdTxtFld = new JTextField();
		confIdTxtFld.setFont(new StandardDialogFont());
		confFileLbl = new JLabel();
		confFileLbl.setHorizontalAlignment(SwingConstants.LEFT);
		confFileLbl.setFont(new StandardDialogFont());
		confFileTxtFld = new JTextField();
		confFileTxtFld.setFont(new StandardDialogFont());
		confBrowseBttn = new JButton();
		// The browse button uses a bold font instead of the standard dialog font used by the other
		// controls.
		confBrowseBttn.setFont(new Font("Dialog", Font.BOLD, 13));

		confIdLbl.setText("Conf ID:");
		confIdLbl.setName("confidJLabel1");
		confIdTxtFld.setName("confidJTextField1");
		confFileLbl.setText("Conf File:");
		confFileLbl.setName("conffileJLabel1");
		confFileTxtFld.setName("conffileJTextField1");
		confBrowseBttn.setText("...");
		confBrowseBttn.setName("confbrowseJButton1");
		// The click is forwarded to confbrowseJButtonActionPerformed, which picks an open or save
		// dialog from the selected command.
		confBrowseBttn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				confbrowseJButtonActionPerformed(evt);
			}
		});
		GroupLayout gl_confCard = new GroupLayout(confCardPnl);
		gl_confCard.setHorizontalGroup(gl_confCard
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_confCard
								.createSequentialGroup()
								.addGap(10)
								.addGroup(
										gl_confCard
												.createParallelGroup(
														Alignment.LEADING)
												.addComponent(confFileLbl,
														GroupLayout.PREFERRED_SIZE,
														55,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(confIdLbl,
														GroupLayout.PREFERRED_SIZE,
														55,
														GroupLayout.PREFERRED_SIZE))
								.addGap(2)
								.addGroup(
										gl_confCard
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														gl_confCard
																.createSequentialGroup()
																.addComponent(
																		confFileTxtFld,
																		GroupLayout.PREFERRED_SIZE,
																		300,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		confBrowseBttn,
																		GroupLayout.PREFERRED_SIZE,
																		31,
																		GroupLayout.PREFERRED_SIZE))
												.addComponent(confIdTxtFld,
														GroupLayout.PREFERRED_SIZE,
														150,
														GroupLayout.PREFERRED_SIZE))
								.addContainerGap(407, Short.MAX_VALUE)));
		// The browse button sits in its own vertical group offset by 51 pixels. The offset is 12
		// gap + 25 ID row + 12 gap = 49, plus 2, so the 21-pixel button is centred on the 25-pixel
		// file row, which spans 49 to 74.
		gl_confCard
				.setVerticalGroup(gl_confCard
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_confCard
										.createSequentialGroup()
										.addGroup(
												gl_confCard
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																gl_confCard
																		.createSequentialGroup()
																		.addGap(12)
																		.addGroup(
																				gl_confCard
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addComponent(
																								confIdTxtFld,
																								GroupLayout.PREFERRED_SIZE,
																								25,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								confIdLbl,
																								GroupLayout.PREFERRED_SIZE,
																								25,
																								GroupLayout.PREFERRED_SIZE))
																		.addGap(12)
																		.addGroup(
																				gl_confCard
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addComponent(
																								confFileLbl,
																								GroupLayout.PREFERRED_SIZE,
																								25,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								confFileTxtFld,
																								GroupLayout.PREFERRED_SIZE,
																								25,
																								GroupLayout.PREFERRED_SIZE)))
														.addGroup(
																gl_confCard
																		.createSequentialGroup()
																		.addGap(51)
																		.addComponent(
																				confBrowseBttn,
																				GroupLayout.PREFERRED_SIZE,
																				21,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap(108, Short.MAX_VALUE)));
		confCardPnl.setLayout(gl_confCard);
	}

	/**
	 * Builds the Set AP card: a 45-pixel label and a 70-pixel combo box in one row, 12 pixels from
	 * the top.
	 */
	private void setupApConfContents() {
		setapconfCardPnl = new JPanel();
		setapconfCardPnl.setFont(new StandardDialogFont());
		setapconfCardPnl.setName("setapconfCard");
		setapLbl = new JLabel();
		setapLbl.setHorizontalAlignment(SwingConstants.LEFT);
		setapLbl.setFont(new StandardDialogFont());
		setapLbl.setText("Set AP:");
		setapLbl.setName("setapJLabel");
		setapCmbBx = new JComboBox<String>();
		setapCmbBx.setFont(new StandardDialogFont());
		// Building DefaultComboBoxModel from an array selects its first entry, so "none" is chosen
		// until the user changes it.
		setapCmbBx.setModel(new DefaultComboBoxModel<String>(new String[] {
				this.VALUE_AP_NONE, this.VALUE_AP_PANEL,
				this.VALUE_AP_PCSCD, this.VALUE_AP_BOTH }));
		setapCmbBx.setName("setapJComboBox");
		GroupLayout gl_setapconfCard = new GroupLayout(setapconfCardPnl);
		gl_setapconfCard
				.setHorizontalGroup(gl_setapconfCard
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_setapconfCard
										.createSequentialGroup()
										.addGap(10)
										.addComponent(setapLbl,
												GroupLayout.PREFERRED_SIZE, 45,
												GroupLayout.PREFERRED_SIZE)
										.addGap(2)
										.addComponent(setapCmbBx,
												GroupLayout.PREFERRED_SIZE, 70,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap(554, Short.MAX_VALUE)));
		gl_setapconfCard
				.setVerticalGroup(gl_setapconfCard
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_setapconfCard
										.createSequentialGroup()
										.addGap(12)
										.addGroup(
												gl_setapconfCard
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																setapLbl,
																GroupLayout.PREFERRED_SIZE,
																25,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																setapCmbBx,
																GroupLayout.PREFERRED_SIZE,
																25,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(145, Short.MAX_VALUE)));
		setapconfCardPnl.setLayout(gl_setapconfCard);
	}

	/**
	 * Lets the user pick the conf file and copies the chosen absolute path into the file field.
	 */
	private void confbrowseJButtonActionPerformed(
			ActionEvent evt) {
		// The dialog opens in "resources", a path relative to the process's working directory.
		JFileChooser jfc = new JFileChooser("resources");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// result stays -1 unless a dialog is shown, so the field is only updated after an approved
		// dialog. Get Conf hides this button, and the two ifs below show no dialog for any other
		// command.
		int result = -1;
		String selectedCommand = configurationCommands.getSelectedValue();
		// Set Conf and Write Conf send an existing file to the device, so they use an open dialog.
		// Read Conf writes a file, so it uses a save dialog.
		if (COMMANDS[1][0].equals(selectedCommand)
				|| COMMANDS[3][0].equals(selectedCommand))
			result = jfc.showOpenDialog(this);
		if (COMMANDS[2][0].equals(selectedCommand))
			result = jfc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
			confFileTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Gathers the selected command and its inputs into the table that tasks read. It throws
	 * IllegalArgumentException with a user-facing message when input is missing, so no task is
	 * built from incomplete data. Get AP stores only the command and servlet flag.
	 */
	private Hashtable<String, Object> getSelectedCommandProperties()
			throws IllegalArgumentException {
		Hashtable<String, Object> cmdProps = new Hashtable<String, Object>();

		String selectedCommand = configurationCommands.getSelectedValue();
		if (selectedCommand == null) {
			throw new IllegalArgumentException("No command selected.");
		}
		cmdProps.put(KEY_COMMAND, selectedCommand);

		// The checkbox state is autoboxed to a Boolean, which run casts back before calling
		// getConfigurator.
		cmdProps.put(KEY_RXCONF_SERVLET, rxconfServletChckBx.isSelected());

		// Get Conf needs only a non-empty ID. An empty field is rejected here rather than sent to
		// the device.
		if (COMMANDS[0][0].equals(selectedCommand)) {
			String confId = confIdTxtFld.getText();
			if (confId == null || "".equals(confId)) {
				throw new IllegalArgumentException(
						"No configuration id specified.");
			}
			cmdProps.put(KEY_CONF_ID, confId);
		} else if (COMMANDS[1][0].equals(selectedCommand)
				|| COMMANDS[2][0].equals(selectedCommand)
				|| COMMANDS[3][0].equals(selectedCommand)) {
			String confId = confIdTxtFld.getText();
			if (confId == null || "".equals(confId)) {
				throw new IllegalArgumentException(
						"No configuration id specified.");
			}
			cmdProps.put(KEY_CONF_ID, confId);

			String fileName = confFileTxtFld.getText();
			if (fileName == null || "".equals(fileName)) {
				throw new IllegalArgumentException("No file specified.");
			}
			// A relative path in the field is resolved against the working directory.
			File file = new File(fileName);
			// Read Conf writes the file, so only the other commands need it to exist
			if (!COMMANDS[2][0].equals(selectedCommand) && !file.exists()) {
				throw new IllegalArgumentException(
						"File not found: " + file.getAbsolutePath());
			}
			cmdProps.put(KEY_FILE, file);
		} else if (COMMANDS[5][0].equals(selectedCommand)) {
			int index = setapCmbBx.getSelectedIndex();
			if (index == -1) {
				throw new IllegalArgumentException("No AP property selected.");
			} else {
				cmdProps.put(KEY_AP, setapCmbBx.getModel().getElementAt(index));
			}
		}

		Utilities.printCommandProperties(cmdProps);
		return cmdProps;
	}

	/**
	 * Validation runs here, on the caller's thread, so a bad input throws before any device task
	 * exists. The resulting table is a snapshot that later field edits do not change.
	 */
	public CommandTaskGenerator getCommandTaskGenerator()
			throws IllegalArgumentException {
		return new ConfigurationCommandTaskGenerator(
				getSelectedCommandProperties());
	}

	/**
	 * Holds one validated property table and hands the same table to every task it creates. Each
	 * task only reads the table.
	 */
	class ConfigurationCommandTaskGenerator implements CommandTaskGenerator {
		Hashtable<String, Object> cmdProps = null;

		public ConfigurationCommandTaskGenerator(
				Hashtable<String, Object> cmdProps) {
			this.cmdProps = cmdProps;
		}

		@Override
		public Runnable create(DeviceContext device, ClientView view,
				CountDownLatch latch) {
			// Each call gets its own device, view and latch, but all calls share cmdProps.
			return new ConfigurationCommandTask(device, view, latch, cmdProps);
		}

		/**
		 * No follow-up work is needed once all tasks finish.
		 */
		@Override
		public void doAfterFinished() {
		}
	}

	/**
	 * Runs one configuration command against one device. It updates the device's status along the
	 * way and must count down the latch on every exit path.
	 */
	class ConfigurationCommandTask implements Runnable {
		private DeviceContext device = null;
		private ClientView view = null;
		private CountDownLatch latch = null;

		private Hashtable<String, Object> cmdProps;

		public ConfigurationCommandTask(DeviceContext device, ClientView view,
				CountDownLatch latch, Hashtable<String, Object> cmdProps) {
			this.device = device;
			this.view = view;
			this.latch = latch;

			this.cmdProps = cmdProps;
		}

		/**
		 * The status order is init, then obtaining the Configurator, then executing, then the
		 * command call, then waitForStatusProgress. Results are displayed only after that wait.
		 * Any exception replaces this with the error path in the catch block.
		 */
		public void run() {
			FileInputStream confFis = null;
			FileOutputStream confFos = null;

			String cmd = (String) cmdProps.get(KEY_COMMAND);
			try {
				device.setStatusInit();
				Configurator configurator = device
						.getConfigurator((Boolean) cmdProps
								.get(KEY_RXCONF_SERVLET));

				device.setStatusExecuting();
				if (COMMANDS[0][0].equals(cmd)) {
					String confId = (String) cmdProps.get(KEY_CONF_ID);
					StringBuffer messageBuffer = new StringBuffer();
					// The returned table is shown through its toString form, prefixed with
					// "Properties: ".
					Hashtable<?, ?> props = configurator
							.getConfiguration(confId);
					messageBuffer.append("Properties: " + props.toString());
					device.waitForStatusProgress(device);
					view.display(device, messageBuffer.toString());
				} else if (COMMANDS[1][0].equals(cmd)) {
					String confId = (String) cmdProps.get(KEY_CONF_ID);
					Properties confProps = new Properties();
					// The chosen file is read as a java.util.Properties file and sent whole under
					// the given ID. The stream is closed in finally.
					confFis = new FileInputStream((File) cmdProps.get(KEY_FILE));
					confProps.load(confFis);
					configurator.setConfiguration(confId, confProps);
					device.waitForStatusProgress(device);
				} else if (COMMANDS[2][0].equals(cmd)) {
					String confId = (String) cmdProps.get(KEY_CONF_ID);
					File confFile = (File) cmdProps.get(KEY_FILE);
					// Opening the output stream creates or truncates the local file before the
					// Configurator writes into it. The device is given only the file's name, not
					// its directory.
					confFos = new FileOutputStream(confFile);
					configurator.readFile(confId, confFile.getName(), confFos);
					device.waitForStatusProgress(device);
				} else if (COMMANDS[3][0].equals(cmd)) {
					String confId = (String) cmdProps.get(KEY_CONF_ID);
					File confFile = (File) cmdProps.get(KEY_FILE);
					// The device again gets only the file name, with the File itself as the
					// content source.
					configurator.writeFile(confId, confFile.getName(),
							confFile);
					device.waitForStatusProgress(device);
				} else if (COMMANDS[4][0].equals(cmd)) {
					StringBuffer messageBuffer = new StringBuffer();
					Hashtable<?, ?> props = configurator.getAPSettings();
					messageBuffer.append("Properties: " + props.toString());
					device.waitForStatusProgress(device);
					view.display(device, messageBuffer.toString());
				} else if (COMMANDS[5][0].equals(cmd)) {
					String apOption = (String) cmdProps.get(KEY_AP);
					Properties props = new Properties();
					// Each AP option becomes two switches. For example, "panel" gives
					// panel-service=enable and pcscd=disable, and "both" enables both.
					if (VALUE_AP_BOTH.equals(apOption)) {
						props.put("panel-service", "enable");
						props.put("pcscd", "enable");
					} else if (VALUE_AP_PANEL.equals(apOption)) {
						props.put("panel-service", "enable");
						props.put("pcscd", "disable");
					} else if (VALUE_AP_PCSCD.equals(apOption)) {
						props.put("panel-service", "disable");
						props.put("pcscd", "enable");
					} else if (VALUE_AP_NONE.equals(apOption)) {
						props.put("panel-service", "disable");
						props.put("pcscd", "disable");
					}
					configurator.setAPSettings(props);
					device.waitForStatusProgress(device);
				}
			} catch (Exception e) {
				// A failure is logged with the command name, the device is marked as in error, and
				// the exception message is shown in the view for that device.
				logger.error("Failed to run configuration command: {}", cmd, e);
				device.setStatusError();
				view.display(device, e.getMessage());
			} finally {
				// Close failures are ignored so they cannot hide the command's own outcome or skip
				// the latch release.
				if (confFis != null) {
					try {
						confFis.close();
					} catch (IOException e) {
					}
				}
				if (confFos != null) {
					try {
						confFos.close();
					} catch (IOException e) {
					}
				}
				// Unless the command operation is done or the status is "error", the status is
				// forced to "100" and the task pauses one second before releasing the latch.
				if (!device.getCmdOp().isDone()
						&& !device.getStatus().equals("error")) {
					device.setStatus("100");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				// This runs in finally, so whoever waits on the latch is released even when the
				// command or status handling threw.
				latch.countDown();
			}
		}
	}
}
