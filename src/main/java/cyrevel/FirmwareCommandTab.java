/*
 * Builds a Swing tab where the user picks a firmware command (Info or Update), a transfer protocol
 * and, for Update, a firmware file, and turns those choices into per-device tasks. The constructor
 * places a protocol bar above a command list, and selecting a command in that list flips a
 * CardLayout to the matching card. getCommandTaskGenerator first validates the controls and copies
 * them into a Hashtable through getSelectedCommandProperties. It then hands that table to a
 * generator that creates one FirmwareCommandTask per device. Each task runs against its device,
 * reports through the view and counts down a shared latch whether it succeeded or failed.
 */
package cyrevel;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ricoh.rxop.rxfw.FirmwareFile;
import ricoh.rxop.rxfw.FirmwareFileException;
import ricoh.rxop.rxfw.RicohDeviceFirmware;
import ricoh.rxop.rxfw.RicohFwDevice;

public class FirmwareCommandTab extends CommandTab {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(FirmwareCommandTab.class);

	/**
	 * Each row pairs the label shown in the command list (column 0) with the CardLayout key of its
	 * card (column 1). The list index equals the row index, so the row order decides which card a
	 * selection shows and which branch run() takes.
	 */
	private final String[][] COMMANDS = {
		{ "Info", "fwinfoCard" },
		{ "Update", "fwuCard" }
	};

	/**
	 * Keys of the property table that getSelectedCommandProperties fills and FirmwareCommandTask
	 * reads; both sides rely on these same constants.
	 */
	private final String KEY_COMMAND = "COMMAND";
	private final String KEY_PROTOCOL = "PROTOCOL";
	private final String KEY_FILE = "FILE";

	/**
	 * Main panel for the cmdMainPnl
	 */
	private JPanel cmdMainPnl;
	
	private JList<String> firmwareCommands;
	private JScrollPane firmwareScrllPn;

	/**
	 * Variable panel to use for variating controls
	 */
	private JPanel cmdVarPnl;
	
	/**
	 * Single-selection model of firmwareCommands; the selection listener reads its minimum
	 * selection index to pick a card.
	 */
	private ListSelectionModel listSelectionModel;

	// Panels for all firmware sub commands
	private JPanel fwinfoCardPnl;
	private JPanel fwuCardPnl;

	// Information needed to update firmware
	private JTextField firmwareFileTxtFld;
	private JButton browseBttn;

	// Labels
	private JLabel firmwareFileLbl;

	// Component settings
	private JPanel compSettingsPnl;
	private JLabel compSettingsLbl;
	private JLabel fwprotoLbl;
	private ButtonGroup fwCardBttnGrp;
	private JRadioButton fwHttpRdBttn;
	private JRadioButton fwFtpRdBttn;
	private JRadioButton fwSftpRdBttn;

	/**
	 * The steps here run in a needed order: componentSettingsContents creates compSettingsPnl
	 * before the tab's GroupLayout references it, and cmdVarPnl gets its CardLayout before the
	 * cards are added at the end.
	 */
	public FirmwareCommandTab() {		
		// Set the name of this Tab
		setName("Firmware");
		
		firmwareCommands = new JList<String>();
		firmwareCommands.setFont(new StandardDialogFont());
		DefaultListModel<String> cmdModel = new DefaultListModel<String>();
		for (int i = 0; i < COMMANDS.length; i++) {
			cmdModel.addElement(COMMANDS[i][0]);
		}
		firmwareCommands.setModel(cmdModel);
		
		listSelectionModel = firmwareCommands.getSelectionModel();
		listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		firmwareCommands.setSelectionModel(listSelectionModel);
		firmwareCommands.setFixedCellWidth(COMMAND_JLIST_WIDTH);
		
		// Shows the card whose key sits in COMMANDS at the selected index; for example, selecting
		// "Update" (index 1) shows "fwuCard". An index of -1 means the selection was cleared, so
		// the current card stays.
		firmwareCommands.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// cmdVarPnl is read only when the event fires, so assigning it further down the
				// constructor is enough.
				CardLayout cl = (CardLayout) (cmdVarPnl.getLayout());
				int index = listSelectionModel.getMinSelectionIndex();
				if (index == -1)
					return;
				cl.show(cmdVarPnl, COMMANDS[index][1]);
				cmdVarPnl.setVisible(true);
			}
		});
		
		// Must run before the group layout below, which adds compSettingsPnl.
		componentSettingsContents();
		
		cmdMainPnl = new JPanel();		
		GroupLayout groupLayout = new GroupLayout(this);
		// The settings bar and the command panel stack vertically at full width, 19 and 275 pixels
		// high, with the remaining height going to a trailing container gap.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(compSettingsPnl, DEFAULT_SIZE, 925, Short.MAX_VALUE)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(0)
								.addComponent(cmdMainPnl, DEFAULT_SIZE, 925, Short.MAX_VALUE)))
						.addGap(0))
					);
			groupLayout.setVerticalGroup(
					groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(compSettingsPnl, PREFERRED_SIZE, 19, PREFERRED_SIZE)
							.addGap(0)
							.addComponent(cmdMainPnl, PREFERRED_SIZE, 275, PREFERRED_SIZE)
							.addContainerGap(389, Short.MAX_VALUE))
						);
		
		setLayout(groupLayout);
		
		firmwareScrllPn = new JScrollPane(firmwareCommands);
		firmwareScrllPn.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		firmwareScrllPn.setPreferredSize(new Dimension(93, 139));
		
		// Holds one card per command plus "emptyCard"; a CardLayout shows the first card added
		// until a command is selected.
		cmdVarPnl = new JPanel();
		cmdVarPnl.setName("cmdVarPnl");
		cmdVarPnl.setLayout(new CardLayout());
		
		// The command list sits left of the card panel, at fixed widths of 107 and 666 pixels.
		GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
		gl_cmdMainPnl.setHorizontalGroup(
			gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_cmdMainPnl.createSequentialGroup()
					.addGap(1)
					.addComponent(firmwareScrllPn, PREFERRED_SIZE, 107, PREFERRED_SIZE)
					.addGap(1)
					.addComponent(cmdVarPnl, PREFERRED_SIZE, 666, PREFERRED_SIZE)
					.addContainerGap(150, Short.MAX_VALUE))
		);
		gl_cmdMainPnl.setVerticalGroup(
			gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_cmdMainPnl.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
						.addComponent(cmdVarPnl, PREFERRED_SIZE, 182, PREFERRED_SIZE)
						.addComponent(firmwareScrllPn, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
					.addContainerGap(93, Short.MAX_VALUE))
		);
		cmdMainPnl.setLayout(gl_cmdMainPnl);
		
		setupFwinfoContents();
		setupFwuContents();
		// The constraint strings passed here, not the panels' component names, are the keys that
		// CardLayout.show looks up.
		cmdVarPnl.add(fwinfoCardPnl, COMMANDS[0][1]);
		cmdVarPnl.add(fwuCardPnl, COMMANDS[1][1]);
		cmdVarPnl.add(new JPanel(), "emptyCard");
	}

	/**
	 * Sets up the component settings bar with the protocol selection
	 */
	private void componentSettingsContents() {
		compSettingsPnl = new JPanel();
		compSettingsPnl.setBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
		compSettingsPnl.setBackground(new Color(191, 205, 219));
		compSettingsPnl.setPreferredSize(new Dimension(140, 25));
		
		compSettingsLbl = new JLabel("Component Settings:");
		compSettingsLbl.setFont(new StandardDialogFont());
		
		fwprotoLbl = new JLabel();
		fwprotoLbl.setText(" Protocol:");
		fwprotoLbl.setFont(new StandardDialogFont());
		fwprotoLbl.setName("fwprotoLbl");

		// The group allows at most one selected protocol button, and http starts selected.
		fwCardBttnGrp = new ButtonGroup();

		fwHttpRdBttn = new JRadioButton();
		fwHttpRdBttn.setFont(new StandardDialogFont());
		fwHttpRdBttn.setIconTextGap(2);
		fwCardBttnGrp.add(fwHttpRdBttn);
		fwHttpRdBttn.setText("http");
		fwHttpRdBttn.setSelected(true);
		fwHttpRdBttn.setName("fwhttpRdBttn");

		fwFtpRdBttn = new JRadioButton();
		fwFtpRdBttn.setFont(new StandardDialogFont());
		fwFtpRdBttn.setIconTextGap(2);
		fwCardBttnGrp.add(fwFtpRdBttn);
		fwFtpRdBttn.setText("ftp");
		fwFtpRdBttn.setName("fwftpRdBttn");

		fwSftpRdBttn = new JRadioButton("sftp");
		fwSftpRdBttn.setFont(new StandardDialogFont());
		fwCardBttnGrp.add(fwSftpRdBttn);

		GroupLayout gl_compSettingsPnl = new GroupLayout(compSettingsPnl);
		gl_compSettingsPnl.setHorizontalGroup(
			gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_compSettingsPnl.createSequentialGroup()
					.addGap(5)
					.addComponent(compSettingsLbl, PREFERRED_SIZE, 120, PREFERRED_SIZE)
					.addGap(2)
					.addComponent(fwprotoLbl)
					.addGap(2)
					.addComponent(fwHttpRdBttn)
					.addGap(2)
					.addComponent(fwFtpRdBttn)
					.addGap(2)
					.addComponent(fwSftpRdBttn)
					.addContainerGap(646, Short.MAX_VALUE))
		);
		gl_compSettingsPnl.setVerticalGroup(
			gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_compSettingsPnl.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_compSettingsPnl.createParallelGroup(Alignment.BASELINE)
						.addComponent(compSettingsLbl, PREFERRED_SIZE, 19, PREFERRED_SIZE)
						.addComponent(fwprotoLbl)
						.addComponent(fwHttpRdBttn, PREFERRED_SIZE, 15, PREFERRED_SIZE)
						.addComponent(fwFtpRdBttn, PREFERRED_SIZE, 15, PREFERRED_SIZE)
						.addComponent(fwSftpRdBttn, PREFERRED_SIZE, 15, PREFERRED_SIZE))
					.addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
		);
		compSettingsPnl.setLayout(gl_compSettingsPnl);
	}

	/**
	 * Sets up firmware info contents
	 */
	private void setupFwinfoContents() {
		// The Info card has no controls; its layout only reserves an empty area with a preferred
		// size of 448 by 300.
		fwinfoCardPnl = new JPanel();
		fwinfoCardPnl.setName(COMMANDS[0][1]);
		
		GroupLayout gl_fwinfoCard = new GroupLayout(fwinfoCardPnl);
		gl_fwinfoCard.setHorizontalGroup(
			gl_fwinfoCard.createParallelGroup(Alignment.LEADING)
				.addGap(0, 448, Short.MAX_VALUE)
		);
		gl_fwinfoCard.setVerticalGroup(
			gl_fwinfoCard.createParallelGroup(Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
		);
		fwinfoCardPnl.setLayout(gl_fwinfoCard);
	}

	/**
	 * Sets up firmware update contents
	 */
	private void setupFwuContents() {
		fwuCardPnl = new JPanel();
		// Bold 11-point Dialog, with the style bits combined from the panel's current font.
		fwuCardPnl.setFont(new Font("Dialog", fwuCardPnl.getFont().getStyle() | Font.BOLD, 11));
		fwuCardPnl.setName("fwupdateCard");
		
		firmwareFileLbl = new JLabel("Firmware File:");
		firmwareFileLbl.setHorizontalAlignment(JLabel.LEFT);
		firmwareFileLbl.setFont(new StandardDialogFont());
		
		firmwareFileTxtFld = new JTextField();
		firmwareFileTxtFld.setFont(new StandardDialogFont());
		firmwareFileTxtFld.setColumns(10);
		
		browseBttn = new JButton("...");
		browseBttn.setMargin(new Insets(2, 12, 4, 12));
		browseBttn.setFont(new Font("Dialog", Font.BOLD, 13));
		// Delegates to browseJButtonActionPerformed, which writes the chosen path into
		// firmwareFileTxtFld.
		browseBttn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						browseJButtonActionPerformed(evt);
					}
				});
		
		GroupLayout gl_fwuCard = new GroupLayout(fwuCardPnl);
		gl_fwuCard.setHorizontalGroup(
			gl_fwuCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fwuCard.createSequentialGroup()
					.addGap(10)
					.addComponent(firmwareFileLbl, PREFERRED_SIZE, 80, PREFERRED_SIZE)
					.addGap(2)
					.addComponent(firmwareFileTxtFld, PREFERRED_SIZE, 300, PREFERRED_SIZE)
					.addGap(3)
					.addComponent(browseBttn, PREFERRED_SIZE, 31, PREFERRED_SIZE)
					.addContainerGap(397, Short.MAX_VALUE))
		);
		gl_fwuCard.setVerticalGroup(
			gl_fwuCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fwuCard.createSequentialGroup()
					.addGap(12)
					.addGroup(gl_fwuCard.createParallelGroup(Alignment.BASELINE)
						.addComponent(firmwareFileLbl, PREFERRED_SIZE, 25, PREFERRED_SIZE)
						.addComponent(firmwareFileTxtFld, PREFERRED_SIZE, 25, PREFERRED_SIZE)
						.addComponent(browseBttn, PREFERRED_SIZE, 21, PREFERRED_SIZE))
					.addContainerGap(145, Short.MAX_VALUE))
		);
		fwuCardPnl.setLayout(gl_fwuCard);
	}

	private void browseJButtonActionPerformed(ActionEvent evt) {
		// The start directory "resources" is relative, so it resolves against the working
		// directory. The filter shows only files ending in rfu or rru.
		JFileChooser jfc = new JFileChooser("resources");
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
	        "Firmware files", "rfu", "rru");
	    jfc.setFileFilter(filter);
	    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

	    int result = jfc.showOpenDialog(this);

	    // Only an approved choice replaces the text; cancelling or an error keeps the previous
	    // path.
	    if (result == JFileChooser.APPROVE_OPTION) {
	    	firmwareFileTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
	    }
	}

	/**
	 * Copies the current control state into a table under KEY_COMMAND and KEY_PROTOCOL, plus
	 * KEY_FILE for Update only. It throws IllegalArgumentException with a readable message when no
	 * command is selected, the file field is empty, the file is missing or empty, or loading
	 * fails. Callers can then show that message instead of creating tasks.
	 */
	private Hashtable<String, Object> getSelectedCommandProperties()
			throws IllegalArgumentException {
		Hashtable<String, Object> cmdProps = new Hashtable<String, Object>();
		String selectedCommand = firmwareCommands.getSelectedValue();
		if (selectedCommand == null) {
			throw new IllegalArgumentException("No command selected.");			
		}
		cmdProps.put(KEY_COMMAND, selectedCommand);

		// Protocol codes: 1 = http, 2 = ftp, 3 = sftp
		if (fwHttpRdBttn.isSelected()) {
			cmdProps.put(KEY_PROTOCOL, 1);
		} else if (fwFtpRdBttn.isSelected()) {
			cmdProps.put(KEY_PROTOCOL, 2);
		}
		// sftp is checked outside the if/else chain above; with one button selected, only one of
		// the three puts runs, for example sftp selected gives 3.
		if (fwSftpRdBttn.isSelected()) {
			cmdProps.put(KEY_PROTOCOL, 3);
		}

		// Retrieve firmware file to upload
		if (COMMANDS[1][0].equals(selectedCommand)) {
			String fileName = firmwareFileTxtFld.getText();
			if (fileName == null || "".equals(fileName)) {
				throw new IllegalArgumentException("No file specified.");
			}
			File file = new File(fileName);
			// A zero-length file fails here too: an empty "a.rfu" gives "File not found: "
			// followed by its absolute path.
			if ((!file.exists()) || file.length() <= 0) {
				throw new IllegalArgumentException("File not found: "+file.getAbsolutePath());				
			}
			// Load returns an array; only its first element is stored and used by the task. A
			// FirmwareFileException is rethrown as IllegalArgumentException with the path, so
			// callers handle a single exception type.
			FirmwareFile[] fwFile = null;
			try {
				fwFile = FirmwareFile.Load(file);
			} catch (FirmwareFileException e) {
				throw new IllegalArgumentException("Error loading firmware file: "+file.getAbsolutePath());				
			}
			cmdProps.put(KEY_FILE, fwFile[0]);
		}
		
		Utilities.printCommandProperties(cmdProps);
		return cmdProps;
	}

	/**
	 * Validation happens here on the calling thread, so invalid input throws before any generator
	 * or task exists. Every task the generator makes shares this one property table.
	 */
	@Override
	public CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException {
		return new FirmwareCommandTaskGenerator( getSelectedCommandProperties() );
	}
	
	/**
	 * Holds the validated table and creates one FirmwareCommandTask per device; doAfterFinished
	 * does nothing.
	 */
	class FirmwareCommandTaskGenerator implements CommandTaskGenerator {
		Hashtable<String, Object> cmdProps = null;

		public FirmwareCommandTaskGenerator(Hashtable<String, Object> cmdProps) {
			this.cmdProps = cmdProps;
		}

		public Runnable create(DeviceContext device, ClientView view, CountDownLatch latch) {
			return new FirmwareCommandTask(device, view, latch, cmdProps);
		}

		public void doAfterFinished() {}
	}

	/**
	 * Class to handle firmware commands.
	 */
	class FirmwareCommandTask implements Runnable {
		private DeviceContext device = null;
		private ClientView view = null;
		private CountDownLatch latch = null;
		private Hashtable<String, Object> cmdProps;

		public FirmwareCommandTask(
				DeviceContext device, ClientView view, CountDownLatch latch,
				Hashtable<String, Object> cmdProps) {
			this.device = device;
			this.view = view;
			this.latch = latch;
			this.cmdProps = cmdProps;
		}

		/**
		 * Fetches a firmware device for the stored protocol code, moving the status from init to
		 * executing, then runs the command named by KEY_COMMAND. Info collects each firmware's
		 * printout into one message ("No firmwares found." for an empty array) and displays it.
		 * Update sends the stored FirmwareFile and displays nothing on success. Both branches call
		 * waitForStatusProgress before finishing.
		 */
		public void run() {
			String cmd = (String) cmdProps.get(KEY_COMMAND);
			try {
				device.setStatusInit();
				// The protocol value is the Integer code 1, 2 or 3 set by
				// getSelectedCommandProperties.
				RicohFwDevice rfwDevice = device.getrfwDevice( (Integer) cmdProps.get(KEY_PROTOCOL));
				device.setStatusExecuting();

				if (COMMANDS[0][0].equals(cmd)) {
					StringBuffer messageBuffer = new StringBuffer();
					RicohDeviceFirmware[] fws = rfwDevice.getFirmwareInfo();
					messageBuffer.append("Firmwares\n");
					if (fws.length == 0) {
						messageBuffer.append("No firmwares found.\n");
					} else {
						for (int i = 0; i < fws.length; i++) {
							fws[i].print(messageBuffer);
						}
					}
					device.waitForStatusProgress(device);
					view.display(device, messageBuffer.toString());

				} else if (COMMANDS[1][0].equals(cmd)) {
					rfwDevice.updateFirmware( (FirmwareFile) cmdProps.get(KEY_FILE));
					device.waitForStatusProgress(device);

				}
			} catch (Exception e) {
				logger.error("Error running firmware command: {}",cmd,e);
				device.setStatusError();
				view.display(device, e.getMessage());
			} finally {
				// Unless the operation reports done or the status is "error", the status is forced
				// to "100" and the thread pauses one second. countDown sits in finally, so a
				// waiting caller is released on every path, including exceptions.
				if (! device.getCmdOp().isDone() && ! device.getStatus().equals("error")) {
					device.setStatus("100");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
				latch.countDown();
			}
		}
	}

}
