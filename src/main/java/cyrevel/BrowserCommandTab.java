/*
 * Builds a Swing tab where the user picks one of three browser shortcut commands from a list,
 * fills in the card that the selection brings up, and has those inputs turned into a command
 * property table. The list selection picks the visible CardLayout card, the text field the file
 * chooser fills, and the sample file the link buttons open. getCommandTaskGenerator checks the
 * inputs before any device work starts and hands the table to an inner generator, which makes one
 * Runnable per device. Each runnable loads the properties, may switch on an admin authentication
 * setting for the duration of one configurator call and then restore it, updates device status,
 * and counts down the latch shared by all runs.
 */
package cyrevel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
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
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ricoh.rxop.rxconf.AdminAuthSettings;
import ricoh.rxop.rxconf.Configurator;

/**
 * BrowserCommandTab defines the set of Web Browser command tasks that can be
 * sent as a Remote Operation requested for Web Browser.
 *
 */
public class BrowserCommandTab extends CommandTab {

	private static final long serialVersionUID = 1L;
	/**
	 * Used only by BrowserCommandTask.run to record a failed command together with its name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BrowserCommandTab.class);
	// string array of list of Browser commands ....
	private final String[][] COMMANDS = {
			{"New Shortcut", "shortcutUpdateCard"},
			{"Delete Shortcut", "shortcutCard"},
			{"Set Config", "shortcutSettingsCard"}
	};
	/**
	 * Keys of the command property table; getSelectedCommandProperties writes them and
	 * BrowserCommandTask.run reads them back, so both sides depend on these same constants.
	 */
	private final String KEY_COMMAND = "COMMAND";
	private final String KEY_FILE = "FILE";
	private final String KEY_SHORTCUT_NAME = "SHORTCUT_NAME";

	private JPanel cmdMainPnl;
	private JList<String> browserCommands;
	private JScrollPane browserScrllPn;
	/**
	 * Holds one card per command; the card names are the second column of COMMANDS, plus an extra
	 * "emptyCard" that no list row points to.
	 */
	private JPanel cmdVarPnl;
	/**
	 * Shared by the list and its listener; in single-selection mode the minimum selected index is
	 * the one selected row.
	 */
	private ListSelectionModel listSelectionModel;

	private JPanel shortcutCardPnl;
	private JLabel shortcutNameLbl;
	private JTextField shortcutNameTxtFld;

	private JPanel shortcutUpdateCardPnl;
	private JLabel shortcutFileLbl;
	private JTextField shortcutFileTxtFld;
	private JButton browseBttn;
	private JButton samplePropsFileBttn;


	private JPanel shortcutSettingsCardPnl;
	private JLabel lblShortcutSettingsFile;
	private JTextField shortcutSettingsTxtFld;
	private JButton browseSettingsBttn;
	private JButton samplePropsSettingsBttn;

	private JPanel compSettingsPnl;
	private Desktop desktop;
	/**
	 * Reset to OPEN by onOpenAction before each launch; onLaunchDefaultApplication handles no
	 * other action.
	 */
	private Desktop.Action action = Desktop.Action.OPEN;

	public BrowserCommandTab() {
		setName("Browser");

		browserCommands = new JList<>();
		browserCommands.setFont(new StandardDialogFont());
		DefaultListModel<String> cmdModel = new DefaultListModel<>();
		// List rows are added in COMMANDS order, so row i stands for COMMANDS[i]; the selection
		// listener relies on this to find the card name by index.
		for (int i = 0; i < COMMANDS.length; i++) {
			cmdModel.addElement(COMMANDS[i][0]);
		}
		browserCommands.setModel(cmdModel);
		listSelectionModel = browserCommands.getSelectionModel();
		listSelectionModel
		.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		browserCommands.setSelectionModel(listSelectionModel);
		browserCommands.setFixedCellWidth(COMMAND_JLIST_WIDTH);
		// The listener reads cmdVarPnl when an event fires, not when it is registered, so it does
		// not matter that the panel is created further down in this constructor.
		browserCommands
		.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				CardLayout cl = (CardLayout) (cmdVarPnl
						.getLayout());
				int index = listSelectionModel
						.getMinSelectionIndex();
				// An index of -1 means the selection was cleared; returning leaves the current
				// card in place. Example: clicking "Delete Shortcut" gives index 1, COMMANDS[1][1]
				// is "shortcutCard", so the name card is shown.
				if (index == -1)
					return;
				cl.show(cmdVarPnl, COMMANDS[index][1]);
				cmdVarPnl.setVisible(true);
			}
		});
		// compSettingsPnl must exist before the outer layout below refers to it.
		componentSettingsContents();

		cmdMainPnl = new JPanel();
		
		GroupLayout groupLayout = new GroupLayout(this);
		// The header strip and the command panel are stacked and share one width, 925 by default,
		// and both may stretch without limit.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(compSettingsPnl, GroupLayout.DEFAULT_SIZE, 925, Short.MAX_VALUE)
								.addGroup(groupLayout.createSequentialGroup()
										.addGap(0)
										.addComponent(cmdMainPnl, GroupLayout.DEFAULT_SIZE, 925, Short.MAX_VALUE)))
						.addGap(0))
				);
		// Vertically the header is fixed at 19 and the command panel at 275, with a flexible gap
		// of 389 below that absorbs any extra height.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addComponent(compSettingsPnl, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
						.addGap(0)
						.addComponent(cmdMainPnl, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(389, Short.MAX_VALUE))
				);
		setLayout(groupLayout);

		browserScrllPn = new JScrollPane(browserCommands);
		browserScrllPn.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The list gets its own scroll pane; horizontal scrolling is turned off because the cell
		// width is fixed by COMMAND_JLIST_WIDTH.
		browserScrllPn.setPreferredSize(new Dimension(93, 139));
		cmdVarPnl = new JPanel();
		cmdVarPnl.setName("cmdVarPnl");
		cmdVarPnl.setLayout(new CardLayout());
		
		GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
		// Preferred widths add up as 1 + 107 + 1 + 666 + 150 = 925, the same default width the
		// outer layout gives cmdMainPnl.
		gl_cmdMainPnl.setHorizontalGroup(
			gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_cmdMainPnl.createSequentialGroup()
					.addGap(1)
					.addComponent(browserScrllPn, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 666, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(150, Short.MAX_VALUE))
		);
		// The card panel is fixed at 182 high beside the list, which keeps its own preferred
		// height; a gap of 93 follows.
		gl_cmdMainPnl.setVerticalGroup(
			gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_cmdMainPnl.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
						.addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
						.addComponent(browserScrllPn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(93, Short.MAX_VALUE))
		);
		cmdMainPnl.setLayout(gl_cmdMainPnl);

		setupShortcutNameContents();
		setupShortcutUpdateContents();
		setupShortcutSettingsContents();
		// These card names must match the second column of COMMANDS or cl.show in the listener
		// finds no card. Before any selection, CardLayout shows the first card added,
		// shortcutCard.
		cmdVarPnl.add(shortcutCardPnl, "shortcutCard");
		cmdVarPnl.add(shortcutUpdateCardPnl, "shortcutUpdateCard");
		cmdVarPnl.add(shortcutSettingsCardPnl, "shortcutSettingsCard");
		cmdVarPnl.add(new JPanel(), "emptyCard");

	}
	
	/**
	 * Builds a header strip 19 high with a one-pixel black bottom border and a blue-grey
	 * background; it holds no child components, only a gap.
	 */
	private void componentSettingsContents() {
		compSettingsPnl = new JPanel();
		compSettingsPnl.setName("compSettingsPnl");
		compSettingsPnl.setBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
		compSettingsPnl.setBackground(new Color(191, 205, 219));
		compSettingsPnl.setPreferredSize(new Dimension(140, 25));
		
		GroupLayout gl_compSettingsPnl = new GroupLayout(compSettingsPnl);
		gl_compSettingsPnl.setHorizontalGroup(
			gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
				.addGap(0, 1102, Short.MAX_VALUE)
		);
		gl_compSettingsPnl.setVerticalGroup(
			gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
				.addGap(0, 19, Short.MAX_VALUE)
		);
		compSettingsPnl.setLayout(gl_compSettingsPnl);
	}

	/**
	 * Builds the card for deleting a shortcut: one label and a text field whose text becomes the
	 * SHORTCUT_NAME value.
	 */
	private void setupShortcutNameContents() {
		shortcutCardPnl = new JPanel();
		shortcutCardPnl.setName("shortcutCard");
		shortcutNameLbl = new JLabel("Shortcut Name:");
		shortcutNameLbl.setHorizontalAlignment(SwingConstants.LEFT);
		shortcutNameLbl.setFont(new StandardDialogFont());
		shortcutNameTxtFld = new JTextField();
		shortcutNameTxtFld.setFont(new StandardDialogFont());
		shortcutNameTxtFld.setColumns(10);
		GroupLayout gl_shortcutCard = new GroupLayout(shortcutCardPnl);
		// Row widths: 10 + 92 + 2 + 150 = 254, then a flexible gap of 424.
		gl_shortcutCard.setHorizontalGroup(
			gl_shortcutCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutCard.createSequentialGroup()
					.addGap(10)
					.addComponent(shortcutNameLbl, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(shortcutNameTxtFld, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(424, Short.MAX_VALUE))
		);
		gl_shortcutCard.setVerticalGroup(
			gl_shortcutCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutCard.createSequentialGroup()
					.addGap(12)
					.addGroup(gl_shortcutCard.createParallelGroup(Alignment.LEADING)
						.addComponent(shortcutNameLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(shortcutNameTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(145, Short.MAX_VALUE))
		);
		shortcutCardPnl.setLayout(gl_shortcutCard);
	}

	/**
	 * Builds the card for adding a shortcut: a path field, a browse button that fills it, and a
	 * link-style button that opens a sample file.
	 */
	private void setupShortcutUpdateContents() {
		shortcutUpdateCardPnl = new JPanel();
		shortcutUpdateCardPnl.setName("shortcutUpdateCard");
		shortcutFileLbl = new JLabel("Shortcut File:");
		shortcutFileLbl.setHorizontalAlignment(SwingConstants.LEFT);
		shortcutFileLbl.setFont(new StandardDialogFont());
		shortcutFileTxtFld = new JTextField();
		shortcutFileTxtFld.setFont(new StandardDialogFont());
		shortcutFileTxtFld.setColumns(10);
		browseBttn = new JButton("...");
		browseBttn.setMargin(new Insets(2, 12, 4, 12));
		browseBttn.setFont(new Font("Dialog", Font.BOLD, 13));
        // Shares its handler with the settings card's browse button; the handler decides which
        // field to fill from the selected list entry, not from the button that was pressed.
        browseBttn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseJButtonActionPerformed(evt);
            }
        });
        samplePropsFileBttn = new JButton("Sample Properties");
        samplePropsFileBttn.setToolTipText("Shortcut file link.");
        samplePropsFileBttn.setHorizontalAlignment(SwingConstants.LEFT);
        // With no fill, border or border painting and a blue foreground, the button looks like a
        // hyperlink.
        samplePropsFileBttn.setContentAreaFilled(false);
        samplePropsFileBttn.setBorder(null);
        samplePropsFileBttn.setBorderPainted(false);
        samplePropsFileBttn.setForeground(new Color(30, 144, 255));
        samplePropsFileBttn.setFont(new Font("Dialog", Font.PLAIN, 10));
        // Sets the action to OPEN first because onLaunchDefaultApplication switches on it; null is
        // passed because that method does not read its event argument.
        samplePropsFileBttn.addActionListener(new java.awt.event.ActionListener()
		{
          public void actionPerformed(ActionEvent evt)
          {
            onOpenAction(evt);
            onLaunchDefaultApplication(null);
          }
        });
        GroupLayout gl_shortcutUpdateCard = new GroupLayout(shortcutUpdateCardPnl);
		// Row widths: 10 + 77 + 2 + 317 + 3 + 31 + 2 + 95 = 537, then a flexible gap of 109.
		gl_shortcutUpdateCard.setHorizontalGroup(
			gl_shortcutUpdateCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutUpdateCard.createSequentialGroup()
					.addGap(10)
					.addComponent(shortcutFileLbl, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(shortcutFileTxtFld, GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE)
					.addGap(3)
					.addComponent(browseBttn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(samplePropsFileBttn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(109, Short.MAX_VALUE))
		);
		// Baseline alignment lines up the label, field and buttons even though the buttons are 21
		// high and the others 25.
		gl_shortcutUpdateCard.setVerticalGroup(
			gl_shortcutUpdateCard.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutUpdateCard.createSequentialGroup()
					.addGap(12)
					.addGroup(gl_shortcutUpdateCard.createParallelGroup(Alignment.BASELINE)
						.addComponent(shortcutFileTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(browseBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
						.addComponent(shortcutFileLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(samplePropsFileBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(145, Short.MAX_VALUE))
		);
		shortcutUpdateCardPnl.setLayout(gl_shortcutUpdateCard);
	}

	/**
	 * Builds the card for the Set Config command; its layout and handlers mirror the new-shortcut
	 * card, with its own field and sample file.
	 */
	private void setupShortcutSettingsContents() {
		shortcutSettingsCardPnl = new JPanel();
		shortcutSettingsCardPnl
				.setFont(new Font("Dialog", shortcutSettingsCardPnl.getFont().getStyle() | Font.BOLD, 11));
		shortcutSettingsCardPnl.setName("shortcutUpdateCard");
		lblShortcutSettingsFile = new JLabel("Shortcut Config:");
		lblShortcutSettingsFile.setHorizontalAlignment(SwingConstants.LEFT);
		lblShortcutSettingsFile.setFont(new StandardDialogFont());
		shortcutSettingsTxtFld = new JTextField();
		shortcutSettingsTxtFld.setFont(new StandardDialogFont());
		shortcutSettingsTxtFld.setColumns(10);
		browseSettingsBttn = new JButton("...");
		browseSettingsBttn.setMargin(new Insets(2, 12, 4, 12));
		browseSettingsBttn.setFont(new Font("Dialog", Font.BOLD, 13));
        // Same handler as the new-shortcut browse button; with "Set Config" selected it fills
        // shortcutSettingsTxtFld.
        browseSettingsBttn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseJButtonActionPerformed(evt);
            }
        });
        samplePropsSettingsBttn = new JButton("Sample Properties");
        samplePropsSettingsBttn.setToolTipText("Shortcut Config file link.");
        samplePropsSettingsBttn.setHorizontalAlignment(SwingConstants.LEFT);
        samplePropsSettingsBttn.setForeground(new Color(30, 144, 255));
        samplePropsSettingsBttn.setFont(new Font("Dialog", Font.PLAIN, 10));
        samplePropsSettingsBttn.setContentAreaFilled(false);
        samplePropsSettingsBttn.setBorderPainted(false);
        samplePropsSettingsBttn.setBorder(null);
        samplePropsSettingsBttn.addActionListener(new ActionListener()
		{
          public void actionPerformed(ActionEvent evt)
          {
              onOpenAction(evt);
              onLaunchDefaultApplication(null);
          }
        });
		GroupLayout gl_shortcutSettingsCardPnl = new GroupLayout(shortcutSettingsCardPnl);
		// Row widths: 10 + 93 + 2 + 301 + 3 + 31 + 2 + 95 = 537, then a flexible gap of 109.
		gl_shortcutSettingsCardPnl.setHorizontalGroup(
			gl_shortcutSettingsCardPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutSettingsCardPnl.createSequentialGroup()
					.addGap(10)
					.addComponent(lblShortcutSettingsFile, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(shortcutSettingsTxtFld, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
					.addGap(3)
					.addComponent(browseSettingsBttn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(samplePropsSettingsBttn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(109, Short.MAX_VALUE))
		);
		gl_shortcutSettingsCardPnl.setVerticalGroup(
			gl_shortcutSettingsCardPnl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_shortcutSettingsCardPnl.createSequentialGroup()
					.addGap(12)
					.addGroup(gl_shortcutSettingsCardPnl.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblShortcutSettingsFile, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(shortcutSettingsTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(browseSettingsBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
						.addComponent(samplePropsSettingsBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(145, Short.MAX_VALUE))
		);
		shortcutSettingsCardPnl.setLayout(gl_shortcutSettingsCardPnl);

	}
	
	  /**
	   * Only records the action; the launch itself happens in the next call from the button
	   * handler.
	   */
	  private void onOpenAction(java.awt.event.ActionEvent evt)
	  {
	    this.action = Desktop.Action.OPEN;
	  }
	  
	  /**
	   * Chooses a sample file from the selected command and opens it with the system's default
	   * application, reporting each failure through the client view.
	   */
	  private void onLaunchDefaultApplication(java.awt.event.ActionEvent evt)
	  {
	    File file = null;
	    // The sample buttons sit on the New Shortcut and Set Config cards, which are shown only
	    // when those entries are selected, so one of these branches sets file. The relative
	    // "resources" path resolves against the process working directory.
	    if (browserCommands.getSelectedValue().equals("New Shortcut")) {
	      file = new File("resources", "sample-wbnx-newshortcut.properties");
	    } else if (browserCommands.getSelectedValue().equals("Set Config")) {
	      file = new File("resources", "sample-wbnx-browserconfig.properties");
	    } 
	    try
	    {
	      switch (this.action)
	      {
	      case OPEN: 
	        // Desktop.getDesktop throws UnsupportedOperationException where Desktop is
	        // unsupported, so this check reports and returns first.
	        if (!Desktop.isDesktopSupported())
	        {
	          CyreVelApp.getApplication().getClientView()
	            .display("Cannot open file, Class java.awt.Desktop is not supported on system.");
	          
	          return;
	        }
	        this.desktop = Desktop.getDesktop();
	        // Desktop.open rejects a file that does not exist, so a missing sample is reported
	        // here instead.
	        if (!file.exists()) {
	          CyreVelApp.getApplication().getClientView()
	          .display("Sample properties file not found: '" + file + "'.");
	        } else {
	          this.desktop.open(file);
	        }
	        break;
	      }
	    }
	    catch (IOException ioe)
	    {
	      // Reached when Desktop.open throws IOException, for example when no application is
	      // associated with the file type or it fails to launch.
	      CyreVelApp.getApplication().getClientView()
	        .display("Cannot perform file-open operation for " + file + " file.");
	    }
	  }

	/**
	 * Opens a file chooser limited to files ending in .properties or .txt and writes the chosen
	 * absolute path into the field of the card for the selected command.
	 */
	private void browseJButtonActionPerformed(java.awt.event.ActionEvent evt) {
	 JFileChooser jfc = new JFileChooser();
	  FileNameExtensionFilter filter = new FileNameExtensionFilter("Properties files", "properties", "txt");
	  jfc.setFileFilter(filter);
	  jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	  int result = jfc.showOpenDialog(this);
	  // Cancelling or closing the dialog leaves both fields unchanged.
	  if (result == JFileChooser.APPROVE_OPTION) {
		  if (browserCommands.getSelectedValue().equals("New Shortcut")) {
			  shortcutFileTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
		  }else if (browserCommands.getSelectedValue().equals("Set Config")) {
			  shortcutSettingsTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
		  }
	  }
	}

	/**
	 * get command properties
	 * @return  Hashtable<String, Object>
	 * @throws IllegalArgumentException - when command or parameter is wrong.
	 */
	private Hashtable<String, Object> getSelectedCommandProperties()
			throws IllegalArgumentException {

		// Example: with "New Shortcut" selected and an existing x.properties in the field, the
		// table holds COMMAND = "New Shortcut" and FILE = that File; "Delete Shortcut" stores
		// SHORTCUT_NAME instead of FILE.
		Hashtable<String, Object> cmdProps = new Hashtable<String, Object>();

		// command
		String selectedCommand = browserCommands.getSelectedValue();
		// getSelectedValue returns null when no row is selected.
		if (selectedCommand == null) {
			throw new IllegalArgumentException("No command selected.");
		}
		cmdProps.put(KEY_COMMAND, selectedCommand);

		// check command to parameter settings
		if (COMMANDS[0][0].equals(selectedCommand)) {
			// add new shortcut
			String fileName = shortcutFileTxtFld.getText();
			if (fileName == null || "".equals(fileName)) {
				throw new IllegalArgumentException("No file specified.");
			}
			File file = new File(fileName);
			// The existence check runs here, before any task is built, so a bad path reaches the
			// caller as an IllegalArgumentException instead of a failure on each device.
			if (!file.exists()) {
				throw new IllegalArgumentException("File not found: "
						+ file.getAbsolutePath());
			}
			// The File itself is stored, not its contents; each device task opens its own stream
			// from it.
			cmdProps.put(KEY_FILE, file);

		} else if (COMMANDS[1][0].equals(selectedCommand)) {
			// delete shortcut
			String shortcutName = shortcutNameTxtFld.getText();
			if (shortcutName == null || "".equals(shortcutName)) {
				throw new IllegalArgumentException("No Shortcut name specified.");
			}
			cmdProps.put(KEY_SHORTCUT_NAME, shortcutName);

		} else if (COMMANDS[2][0].equals(selectedCommand)) {
			// set shortcut settings
			String fileName = shortcutSettingsTxtFld.getText();
			if (fileName == null || "".equals(fileName)) {
				throw new IllegalArgumentException("No file specified.");
			}
			File file = new File(fileName);
			if (!file.exists()) {
				throw new IllegalArgumentException("File not found: "
						+ file.getAbsolutePath());
			}
			cmdProps.put(KEY_FILE, file);

		}
		Utilities.printCommandProperties(cmdProps);
		return cmdProps;
	}

	@Override
	public CommandTaskGenerator getCommandTaskGenerator()
			throws IllegalArgumentException {
		// The table is built and checked immediately, so invalid input throws before any device
		// task exists.
		return new BrowserCommandTaskGenerator(getSelectedCommandProperties());
	}

	/**
	 * get Admin authentication settings
	 * @param configurator - A configurator object provides methods to execute
	 * various internal configurations of a device.
	 * @return AdminAuthSettings
	 * @throws IOException
	 * @throws CyreVelAppException
	 */
	private AdminAuthSettings getAdminAuthSettings(Configurator configurator)
			throws IOException, CyreVelAppException {
		// Wraps an IOException in a CyreVelAppException carrying a readable message; run catches
		// it as a plain Exception and shows that message.
		try {
			return configurator
					.getAdminAuthSettings();
		} catch (IOException ioe) {
			throw new CyreVelAppException(
					"Get AdminAuthSettings failed.", ioe);
		}
	}

	/**
	 * Admin authentication settings from a device.
	 * @param aas AdminAuthSettings
	 * @param configurator Configurator 
	 * @return Hashtable<String, String>
	 */
	private Hashtable<String, String> getAdminAuthSettingsInfo(
			AdminAuthSettings aas, Configurator configurator) {

		// This table is the snapshot that resetAdminAuthSettings later reapplies to undo any
		// temporary change.
		return aas.current();
	}

	/**
	 * update Admin Authentication Settings
	 * @param aas AdminAuthSettings
	 * @param configurator Configurator
	 * @param origAdminAuthsettings Hashtable<String, String> 
	 * @return boolean
	 * @throws CyreVelAppException
	 */
	private boolean updatedAdminAuthSettings(AdminAuthSettings aas,
			Configurator configurator,
			Hashtable<String, String> origAdminAuthsettings)
			throws CyreVelAppException {

		// If no value in the snapshot is "true", reads the current table, sets "file" to "true"
		// and applies it, returning true so the caller knows to restore. Example: snapshot
		// {file=false, x=false} leads to applying {file=true, x=false}; a snapshot holding any
		// "true" value leaves everything as is and returns false.
		boolean updated = false;
		try {
			if (!origAdminAuthsettings.containsValue("true")) {
				Hashtable<String, String> tempSettings = aas.current();
				tempSettings.put("file", "true");
				aas.apply(tempSettings);
				updated = true;
			}
		} catch (NullPointerException npe) {
			// A NullPointerException raised here, for example by a null snapshot table, is
			// rethrown with a message naming the table.
			throw new CyreVelAppException(
					"AdminAuthSettings info table contains null key or value.",
					npe);
		} catch (IOException ioe) {
			throw new CyreVelAppException(
					"AdminAuthSettings update failed.", ioe);
		} 

		return updated;
	}

	/**
	 * reset Admin Authentication Settings
	 * @param aas AdminAuthSettings
	 * @param configurator Configurator
	 * @param origAdminAuthSettings Hashtable<String,String>
	 * @throws IOException
	 * @throws CyreVelAppException
	 */
	private void resetAdminAuthSettings(AdminAuthSettings aas,
			Configurator configurator,
			Hashtable<String, String> origAdminAuthSettings) throws IOException,
			CyreVelAppException {
		try {
			// Reapplies the snapshot taken before updatedAdminAuthSettings ran, undoing its
			// temporary change.
			aas.apply(origAdminAuthSettings);
		} catch (IOException ioe) {
			throw new CyreVelAppException(
					"AdminAuthSettings reset failed.", ioe);
		}
	}

	/*
     * BrowserCommandTaskGenerator generates the task that sends the remote operation
     * requests to a device other than on EDT. Note: even if the task is non-GUI
     * related code, it is best to handle the task by the worker thread other
     * than EDT for execution continuity purposes.     
     */    
	class BrowserCommandTaskGenerator implements CommandTaskGenerator {
		/**
		 * One table serves every task this generator creates; the tasks only read from it.
		 */
		Hashtable<String, Object> cmdProps = null;
		
		public BrowserCommandTaskGenerator(Hashtable<String, Object> cmdProps) {
			this.cmdProps = cmdProps;
		}

		@Override
		public Runnable create(DeviceContext device,
				ClientView view, CountDownLatch latch) {
			// Called once per device; every task gets the same latch, so the caller can wait until
			// all of them have counted down.
			return new BrowserCommandTask(device, view, latch, cmdProps);
		}

		@Override
		public void doAfterFinished() {
		}
		
	}
	
	/*
	 * BrowserCommandTask performs the task of sending a request to a device i.e
	 * send a Remote Operation requested for Web Browser. Note: this is worker
	 * thread other than GUI thread. So any code that is not related to GUI has
	 * to be implemented as background tasks.
	 */
	class BrowserCommandTask implements Runnable {

		private DeviceContext device = null;
		private ClientView view = null;
		private CountDownLatch latch = null;
		private Hashtable<String, Object> cmdProps;

		public BrowserCommandTask(DeviceContext device, ClientView view,
				CountDownLatch latch, Hashtable<String, Object> cmdProps) {
			this.device = device;
			this.view = view;
			this.latch = latch;
			this.cmdProps = cmdProps;
		}

		@Override
		public void run() {
			// Declared outside the try so the finally block can still close the stream when load
			// throws.
			FileInputStream shortcutFis = null;
			String cmd = (String) cmdProps.get(KEY_COMMAND);
			try {
				// Status moves to init, the configurator is fetched, and only then does status
				// move to executing; if getConfigurator throws, the executing state is never set.
				device.setStatusInit();
				Configurator configurator = device.getConfigurator(false);
				device.setStatusExecuting();
				Hashtable<String, String> origAdminAuthSettingsInfo = null;
				boolean updatedAdminAuthSettings = false;
				AdminAuthSettings aas = null;
				if (COMMANDS[0][0].equals(cmd)) {
					// add new shortcut
					Properties shortcutProps = new Properties();
					// The cast relies on getSelectedCommandProperties having stored a File under
					// KEY_FILE for this command.
					shortcutFis = new FileInputStream((File) cmdProps.get(KEY_FILE));
					shortcutProps.load(shortcutFis);
					try {
						// Closed right after loading; if load throws, the finally block closes it
						// instead, and closing a FileInputStream that is already closed has no
						// effect.
						shortcutFis.close();
					} catch (IOException ioe) {}
					// The snapshot must be taken before updatedAdminAuthSettings so the restore
					// puts back the settings as they were.
					aas = getAdminAuthSettings(configurator);
					origAdminAuthSettingsInfo = getAdminAuthSettingsInfo(aas,configurator);
					updatedAdminAuthSettings = updatedAdminAuthSettings(aas,configurator,origAdminAuthSettingsInfo);
					try {
						configurator.addWebBrowserNxShortcut(shortcutProps);
					} catch (IOException ioe) {
						// An IOException from the configurator becomes a CyreVelAppException with
						// a fixed message, which the outer catch shows to the user.
						throw new CyreVelAppException(
								"Web Browser NX not found.", ioe);
					} finally {
						// Runs whether or not the add succeeded, and restores only when this task
						// changed the settings; if the restore throws, its exception is the one
						// that propagates.
						if (updatedAdminAuthSettings) {
							resetAdminAuthSettings(aas,configurator,origAdminAuthSettingsInfo);
						}
					}
					device.waitForStatusProgress(device);					
				} else if (COMMANDS[1][0].equals(cmd)) {
					// delete shortcut
					Properties shortcutProps = new Properties();
					// Deleting needs only the shortcut name under the "name" key; no file is read.
					shortcutProps.put("name", cmdProps.get(KEY_SHORTCUT_NAME));
					aas = getAdminAuthSettings(configurator);
					origAdminAuthSettingsInfo = getAdminAuthSettingsInfo(aas,configurator);
					updatedAdminAuthSettings = updatedAdminAuthSettings(aas,configurator,origAdminAuthSettingsInfo);
					try {
						configurator.removeWebBrowserNxShortcut(shortcutProps);
					} catch (IOException ioe) {
						throw new CyreVelAppException(
								"Web Browser NX not found.", ioe);
					} finally {
						if (updatedAdminAuthSettings) {
							resetAdminAuthSettings(aas,configurator,origAdminAuthSettingsInfo);
						}
					}
					device.waitForStatusProgress(device);					
				} else if (COMMANDS[2][0].equals(cmd)) {
					// set shortcut settings
					Properties shortcutProps = new Properties();
					// Same load-then-close sequence as the new-shortcut branch, reading the
					// settings file instead.
					shortcutFis = new FileInputStream(
							(File) cmdProps.get(KEY_FILE));
					shortcutProps.load(shortcutFis);
					try {
						shortcutFis.close();
					} catch (IOException ioe) {
					}
					aas = getAdminAuthSettings(configurator);
					origAdminAuthSettingsInfo = 
							getAdminAuthSettingsInfo(aas, configurator);
					updatedAdminAuthSettings = updatedAdminAuthSettings(
							aas, configurator, origAdminAuthSettingsInfo);
					try {
						configurator.setWebBrowserNxSettings(shortcutProps);
					} catch (IOException ioe) {
						throw new CyreVelAppException(
								"Web Browser NX not found.", ioe);
					} finally {
						// As with the other commands, settings are restored only if this task
						// changed them.
						if (updatedAdminAuthSettings) {
							resetAdminAuthSettings(aas, configurator,
									origAdminAuthSettingsInfo);
						}
					}
					device.waitForStatusProgress(device);
				}
			} catch (Exception e) {
				// Any failure in the steps above lands here: it is logged with the command name,
				// the device is marked as failed and the message is shown in that device's view.
				logger.error("Error running browser command: {}", cmd,  e);
				device.setStatusError();
				view.display(device, e.getMessage());
			} finally {
				if (shortcutFis != null) {
					try {
						shortcutFis.close();
					} catch (IOException ioe) {
					}
				}
				// When the command operation is not done and status is not "error", status is
				// forced to "100" and the thread pauses one second before releasing the latch.
				if (!device.getCmdOp().isDone()
						&& !device.getStatus().equals("error")) {
					device.setStatus("100");
					try {
						// An interrupt only cuts the pause short; it is swallowed.
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}
				}			
				// Counting down in the finally block releases the waiting caller on both the
				// success path and the caught-exception path.
				latch.countDown();
			}
		}
	}

}
