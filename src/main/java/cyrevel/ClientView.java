/*
 * Builds the main window of a Swing Application Framework client that keeps a table of devices and
 * runs commands on them in the background. The constructor first installs the look and feel, then
 * builds every component in initComponents, and then connects a TaskMonitor so that any framework
 * Task drives the status bar's busy icon, message and progress bar. The @Action methods are bound
 * to buttons and menu items by method name, and they read the selected table rows through
 * getSelectedDevices. The command actions wrap those devices in a CommandDispatchTask, which runs
 * one Runnable per device on a thread pool and waits on a CountDownLatch. The initCdt and
 * commandCdt fields hold the running dispatch tasks, so abortCommand can cancel them and finished
 * can turn the Abort button off once both are gone.
 */
package cyrevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyrevel.application.ApplicationCommandTab;
import cyrevel.configuration.SPCommandTab;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;

/**
 * The application's main frame.
 */
public class ClientView extends FrameView {
    private static final Logger logger = LoggerFactory.getLogger(ClientView.class);
    private JButton outputLogBttn;
    private JPanel OutputPanel;
    /**
     * Static, so every instance of this view shares one text area. Each call to initComponents
     * replaces the area that display() and the popup actions use.
     */
    private static JTextArea outputTxtArea;
    private JScrollPane jScrollPane2_1;
    private JPopupMenu popup;
    private JMenuItem menuItem;
    private JMenuItem deleteMnItm, initMnItm;
    private ListSelectionModel listSelectionModel;
    private JTable dashboardTbl;
    /**
     * Table model behind the dashboard; its rows are DeviceContext objects. getSelectedDevices
     * fetches them by model index, and the import, remove and auto-save paths add, remove and read
     * devices through this model.
     */
    private GuiTableModel model = null;
    /**
     * Controls which dashboard columns are visible. saveInfo takes its table and column model so
     * that only the visible columns reach the CSV file.
     */
    private TableColumnDisplayManager tableColumnDisplayManager = null;
    private JLabel ricohLbl;
    private JTabbedPane commandsTbbdPn;
    private JPanel dashboardPnl;
    private JScrollPane dashboardScrllPn;
    private JMenuItem updateDeviceSpprtMnItm;
    private JButton abortBttn, executeBttn;
    private JPanel mainPnl;
    private JMenuBar clientMnBr;
    private JScrollPane outputScrllPn;
    private JProgressBar statusPrgrssBr;
    private JLabel statusAnimationLbl;
    private JLabel statusMessageLbl;
    private JPanel statusPnl;
    /**
     * One-shot timer that clears the status message after the timeout set in the resources. It
     * restarts on every message event, so the countdown begins again for each new message.
     */
    private final Timer messageTimer;
    /**
     * Advances busyIconIndex through busyIcons while a task runs. The monitor listener starts it
     * on "started" and stops it on "done".
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * The array length fixes how many StatusBar.busyIcons[i] resources the constructor loads,
     * indexes 0 through 14, and the modulus the animation wraps on.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    /**
     * Created on first use by showAboutBox and kept for reuse afterwards.
     */
    private JDialog aboutDlg;
    // Command Dispatch task instance for init command
    private CommandDispatchTask initCdt = null;
    // Command Dispatch task instance for custom command
    private CommandDispatchTask commandCdt = null;


    /**
     * Order matters here. The look and feel is installed before any component exists, so new
     * components pick it up. initComponents must then run before the timers and the monitor
     * listener, because those refer to statusMessageLbl, statusAnimationLbl and statusPrgrssBr,
     * which it creates.
     */
    public ClientView(SingleFrameApplication app) {
        super(app);
        // Resource map for this class. It supplies the status bar timings and icons, the idle
        // icon, and the title and version strings read below.
        ResourceMap resourceMap = Application.getInstance(CyreVelApp.class)
                .getContext().getResourceMap(ClientView.class);
        setMetalProgressBarAnimmation();
        // status bar initialization - message timeout, idle icon and busy animation, etc
        initComponents();

        ClassLoader loader = this.getClass().getClassLoader();
        // Loaded from the classpath through this class's loader, so the image must be packaged
        // under the cyrevel/resources path.
        URL imageURL = loader.getResource("cyrevel/resources/ricohicon.png");

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Toolkit.getImage loads lazily, so the image data is read when the frame first paints the
        // icon.
        Image frameIcon = toolkit.getImage(imageURL);

        // Set main frame icon
        this.getFrame().setIconImage(frameIcon);

        // Swing Timer delays are in milliseconds, so this resource value is the message lifetime
        // in milliseconds.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLbl.setText("");
            }
        });

        // Without this the timer would fire every interval. As a one-shot timer, a message clears
        // once, a single timeout after the last restart.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        for (int i = 0; i < busyIcons.length; i++) {
            // Icon keys are built from the index, e.g. i = 3 gives "StatusBar.busyIcons[3]", so
            // the resource file must define all 15 keys.
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Wraps with modulo: with 15 icons, index 14 advances to (14 + 1) % 15 = 0, so the
                // animation loops without bound checks.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLbl.setIcon(busyIcons[busyIconIndex]);
            }
        });

        // The idle icon is shown until the first "started" event and again after every "done".
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLbl.setIcon(idleIcon);
        // Hidden until a task reports "started" or "progress".
        statusPrgrssBr.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // TaskMonitor forwards property changes of the application's foreground task. Each branch
        // below maps one property name to a status bar update, and names not listed are ignored.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();

                if ("started".equals(propertyName)) {
                    // The animation restarts only when it is not already running, so a second task
                    // starting does not reset the icon to the first frame.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLbl.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    statusPrgrssBr.setVisible(true);
                    // The bar stays indeterminate until a "progress" event supplies a real value.
                    statusPrgrssBr.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLbl.setIcon(idleIcon);
                    statusPrgrssBr.setVisible(false);
                    // Resetting to 0 makes the next determinate progress start from an empty bar,
                    // not from the last task's value.
                    statusPrgrssBr.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message clears the label instead of showing the text "null".
                    statusMessageLbl.setText((text == null) ? "" : text);
                    // restart, unlike start, resets a countdown already in progress, so each new
                    // message gets the full timeout.
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The value comes from the task's progress, normally 0 to 100. Switching to
                    // determinate mode shows it directly: with the default 0–100 range, 40 fills
                    // 40 percent of the bar.
                    int value = (Integer) (evt.getNewValue());

                    statusPrgrssBr.setVisible(true);
                    statusPrgrssBr.setIndeterminate(false);
                    statusPrgrssBr.setValue(value);
                }
            }
        });
        // Closing the frame exits the JVM directly rather than just hiding the window.
        getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Title is "<Application.title> <Application.version>", both read from the resource map.
        getFrame().setTitle(resourceMap.getString("Application.title") + " " + resourceMap.getString("Application.version"));

        // Main Window Size Configuration
        Dimension frameMinResize = new Dimension(811, 600);
        // Minimum size keeps the frame from shrinking below what the GroupLayouts can arrange;
        // pack then sizes it to the preferred layout.
        getFrame().setMinimumSize(frameMinResize);
        getFrame().pack();
    }


    /**
     * Displays message in output display with current TimeStamp
     *
     * @param message text to be displayed
     */
    public synchronized void display(String message) {
        // Runs on the UI thread from actions and on pool threads from device runnables, such as
        // the init error path. synchronized makes callers on this view take turns, so each line is
        // queued whole and in order; the text area itself is changed on the UI thread.
        LocalDateTime currentDateTime = LocalDateTime.now();
        // Uses the SHORT localized style for both date and time, so the text follows the default
        // locale rather than a fixed pattern.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(
                FormatStyle.SHORT, FormatStyle.SHORT);
        String timestamp = currentDateTime.format(formatter);
        SwingUtilities.invokeLater(() -> {
            outputTxtArea.append(timestamp + " - " + message + "\n");
            // Moving the caret to the end of the document makes the scroll pane follow the newest
            // line.
            outputTxtArea.setCaretPosition(outputTxtArea.getDocument().getLength());
        });
    }

    /**
     * Displays device message with current TimeStamp in output display
     *
     * @param device  instance of Device
     * @param message to be displayed
     */
    public synchronized void display(DeviceContext device, String message) {
        // Prefixes the device IP in brackets, giving "<timestamp> - [<ip>] <message>".
        display("[" + device.getIp() + "] " + message);
    }

    /**
     * Displays [Error] device message with current TimeStamp in output display
     *
     * @param device  instance of Device
     * @param message to be displayed
     */
    public synchronized void displayError(DeviceContext device, String message) {
        // Builds on the device variant, giving "<timestamp> - [<ip>] [ERROR] <message>".
        display(device, "[ERROR] " + message);
    }

    /**
     * Display Error Dialog
     *
     * @param s message text
     */
    public void displayErrorDialog(String s) {
        // Modal, owned by the main frame; the call returns only after the user dismisses the
        // dialog.
        JOptionPane.showMessageDialog(getFrame(), s, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The dialog is built and centred on the main frame only the first time; later calls show the
     * same instance through the application's show, which handles its placement and display.
     */
    @Action
    public void showAboutBox() {
        if (aboutDlg == null) {
            JFrame mainFrame = CyreVelApp.getApplication().getMainFrame();
            aboutDlg = new AboutBox(mainFrame);
            aboutDlg.setLocationRelativeTo(mainFrame);
        }
        CyreVelApp.getApplication().show(aboutDlg);
    }

    private void initComponents() {
        // form elements declaration
        mainPnl = new JPanel();
        mainPnl.setMinimumSize(new Dimension(811, 511));
        mainPnl.setPreferredSize(new Dimension(811, 511));
        JPanel jPanel1 = new JPanel();
        clientMnBr = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPnl = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLbl = new JLabel();
        statusAnimationLbl = new JLabel();
        statusPrgrssBr = new JProgressBar();
        mainPnl.setName("mainPnl"); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        // Holds the actions generated from this instance's @Action methods. The get calls below
        // look them up by method name, e.g. "executeCommand" or "removeDevices".
        ActionMap actionMap = Application.getInstance(CyreVelApp.class).
                getContext().getActionMap(ClientView.class, this);

        outputScrllPn = new JScrollPane();
        outputScrllPn.setAutoscrolls(true);
        outputScrllPn.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        outputScrllPn.setName("outputScrllPn");

        // RICOH Logo label
        ricohLbl = new JLabel("");
        // getResource with a leading slash resolves from the classpath root, so the gif must be
        // packaged at that path.
        ricohLbl.setIcon(new ImageIcon(ClientView.class.getResource("/cyrevel/resources/ricoh.gif")));

        // Commands Panel
        final JPanel panel_1 = new JPanel();
        // Commands panel that holds the tab pane on the left and the Run and Abort buttons on the
        // right.
        panel_1.setPreferredSize(new Dimension(725, 190));
        panel_1.setMinimumSize(new Dimension(725, 190));
        panel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panel_1.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel_1.setAlignmentY(Component.BOTTOM_ALIGNMENT);

        // COMMANDS TABS
        commandsTbbdPn = new JTabbedPane();
        commandsTbbdPn.setBorder(null);
        commandsTbbdPn.setName("CommandTabs");

        // button executes selected commands
        executeBttn = new JButton();
        executeBttn.setFont(new Font("Tahoma", Font.PLAIN, 11));
        // setAction copies text, icon and enabled state from the action, so setText must come
        // after it for the button to read "Run" instead of the action's own name.
        executeBttn.setAction(actionMap.get("executeCommand")); // NOI18N
        executeBttn.setText("Run");
        executeBttn.setName("executeBttn"); // NOI18N

        // button aborts operation
        abortBttn = new JButton();
        abortBttn.setFont(new StandardDialogFont());
        // Same order as Run: the action is bound first, then the text is overridden.
        abortBttn.setAction(actionMap.get("abortCommand")); // NOI18N
        abortBttn.setText("Abort"); // NOI18N
        // Off until a CommandDispatchTask constructor turns it on; finished turns it off again
        // once no dispatch task is left.
        abortBttn.setEnabled(false);
        
		// Horizontally the tab pane stretches while the two buttons sit in a fixed column on its
		// right. Vertically the buttons are offset 68 pixels from the top beside the full-height
		// tab pane.
		GroupLayout gl_panel_1 = new GroupLayout(panel_1);
		gl_panel_1.setHorizontalGroup(
			gl_panel_1.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel_1.createSequentialGroup()
					.addGap(10)
					.addComponent(commandsTbbdPn, GroupLayout.PREFERRED_SIZE, 648, Short.MAX_VALUE)
					.addGap(37)
					.addGroup(gl_panel_1.createParallelGroup(Alignment.LEADING, false)
						.addComponent(executeBttn, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
						.addComponent(abortBttn))
					.addContainerGap())
		);
		gl_panel_1.setVerticalGroup(
			gl_panel_1.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_1.createSequentialGroup()
					.addGroup(gl_panel_1.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel_1.createSequentialGroup()
							.addGap(68)
							.addComponent(executeBttn, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(abortBttn, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addComponent(commandsTbbdPn, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(11, Short.MAX_VALUE))
		);
		// linkSize gives both buttons the larger of their two sizes along each axis, so Run and
		// Abort match despite different text and fonts.
		gl_panel_1.linkSize(SwingConstants.VERTICAL, new Component[] {executeBttn, abortBttn});
		gl_panel_1.linkSize(SwingConstants.HORIZONTAL, new Component[] {executeBttn, abortBttn});
		panel_1.setLayout(gl_panel_1);

        // OUTPUT PANEL
        OutputPanel = new JPanel();
        OutputPanel.setName("OutputPanel");

        // This scroll pane is the one that actually shows outputTxtArea, since the text area is
        // set as its viewport below; showHideOutputLog resizes and hides it.
        jScrollPane2_1 = new JScrollPane();
        jScrollPane2_1.setPreferredSize(new Dimension(25, 50));
        jScrollPane2_1.setName("outputScrllPn");

        // The single scroll pane fills the output panel horizontally and takes any extra vertical
        // space.
        GroupLayout gl_OutputPanel = new GroupLayout(OutputPanel);
        gl_OutputPanel.setHorizontalGroup(
                gl_OutputPanel.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane2_1, GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE)
        );
        gl_OutputPanel.setVerticalGroup(
                gl_OutputPanel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_OutputPanel.createSequentialGroup()
                                .addGap(2)
                                .addComponent(jScrollPane2_1, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                                .addGap(0))
        );


        // show/hide OutputLog button
        outputLogBttn = new JButton();
        outputLogBttn.setFont(new StandardDialogFont());
        outputLogBttn.setToolTipText("OutputLog Display");
        outputLogBttn.setIcon(new ImageIcon(
                ClientView.class.getResource("/cyrevel/resources/rightarrow.png")));
        // Toggles the output log between collapsed and expanded, which also resizes the frame.
        outputLogBttn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHideOutputLog();
            }
        });

        // OUTPUT DISPLAY
        outputTxtArea = new JTextArea();
        outputTxtArea.setMinimumSize(new Dimension(0, 10));
        jScrollPane2_1.setViewportView(outputTxtArea);
        // Read-only for the user; text enters only through display() and is removed only by
        // clearOutputTxtArea.
        outputTxtArea.setEditable(false);
        outputTxtArea.setToolTipText("Output display");
        outputTxtArea.setRows(5);
        outputTxtArea.setName("outputJTextArea"); // NOI18N
        // Long device messages wrap instead of needing horizontal scrolling.
        outputTxtArea.setLineWrap(true);
        outputTxtArea.setColumns(20);
        OutputPanel.setLayout(gl_OutputPanel);

        // DEVICE DASHBOARD
        dashboardPnl = new JPanel();
        dashboardPnl.setName("dashboardPnl"); // NOI18N

        // Stacks, top to bottom: logo, dashboard, commands panel, log toggle button, output panel.
        // Only the output panel has Short.MAX_VALUE as its vertical maximum, so extra frame height
        // all goes to the log.
        GroupLayout gl_jPanel1 = new GroupLayout(jPanel1);
        gl_jPanel1.setHorizontalGroup(
                gl_jPanel1.createParallelGroup(Alignment.TRAILING)
                        .addGroup(gl_jPanel1.createSequentialGroup()
                                        .addGap(10)
                                        .addGroup(gl_jPanel1.createParallelGroup(Alignment.LEADING)
                                                        .addGroup(gl_jPanel1.createSequentialGroup()
                                                                        .addGroup(gl_jPanel1.createParallelGroup(Alignment.LEADING)
                                                                                        .addComponent(ricohLbl)
                                                                                        .addComponent(panel_1, GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE)
                                                                                        .addComponent(OutputPanel, GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE)
                                                                                        .addComponent(dashboardPnl, GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE))
                                                                        .addGap(10))
                                                        .addGroup(gl_jPanel1.createSequentialGroup()
                                                                        .addComponent(outputLogBttn, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                                .addContainerGap(881, Short.MAX_VALUE))
                                        )
                        )
        );
        gl_jPanel1.setVerticalGroup(
                gl_jPanel1.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_jPanel1.createSequentialGroup()
                                .addGap(15)
                                .addComponent(ricohLbl, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .addGap(11)
                                        .addComponent(dashboardPnl, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
                                .addGap(11)
                                .addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                                .addGap(6)
                                .addComponent(outputLogBttn, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                .addGap(2)
                                        .addComponent(OutputPanel, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                                .addGap(10))
        );

        // The model must exist before the table, the column manager and the sorter, all of which
        // are built on it.
        model = new GuiTableModel();
        dashboardTbl = new JTable(model);

	        // Displayed Columns Table Manager
	        tableColumnDisplayManager = new TableColumnDisplayManager(dashboardTbl, true);

	        // Initial viewport size; the later call that sets 600x120 replaces it.
	        dashboardTbl.setPreferredScrollableViewportSize(new Dimension(500, 70));
	        dashboardTbl.setFillsViewportHeight(true);

	        // adding capabilities for sorting rows by value
	        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model); // guiTable model
	        // Comparators are keyed by model column index, so columns 1 and 7 sort through
	        // StringComparator and the rest use the sorter's default. The indexes must follow
	        // GuiTableModel's column order.
	        sorter.setComparator(1, new StringComparator());
	        sorter.setComparator(7, new StringComparator());
	        dashboardTbl.setRowSorter(sorter);

	        // table selection model
	        dashboardTbl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	        // table columns settings
	        dashboardTbl.getColumnModel().getColumn(0).setMaxWidth(50);
	        // With maximum, minimum and preferred width all 50, column 0 cannot be resized. It
	        // carries the tri-state check box renderer and editor.
	        dashboardTbl.getColumnModel().getColumn(0).setMinWidth(50);
	        dashboardTbl.getColumnModel().getColumn(0).setPreferredWidth(50);
	        dashboardTbl.getColumnModel().getColumn(0).setCellRenderer(new TrimodeCheckBoxCellRenderer());
	        dashboardTbl.getColumnModel().getColumn(0).setCellEditor(new TrimodeCheckBoxCellEditor(new TrimodeCheckBox()));
	        // For columns 1 through 8, minimum equals preferred, so each starts at that width and
	        // can widen but not shrink below it.
	        dashboardTbl.getColumnModel().getColumn(1).setMinWidth(110);
	        dashboardTbl.getColumnModel().getColumn(1).setPreferredWidth(110);
	        dashboardTbl.getColumnModel().getColumn(2).setMinWidth(170);
	        dashboardTbl.getColumnModel().getColumn(2).setPreferredWidth(170);
	        dashboardTbl.getColumnModel().getColumn(3).setMinWidth(60);
	        dashboardTbl.getColumnModel().getColumn(3).setPreferredWidth(60);
	        dashboardTbl.getColumnModel().getColumn(4).setMinWidth(60);
	        dashboardTbl.getColumnModel().getColumn(4).setPreferredWidth(60);
	        dashboardTbl.getColumnModel().getColumn(5).setMinWidth(40);
	        dashboardTbl.getColumnModel().getColumn(5).setPreferredWidth(40);
	        dashboardTbl.getColumnModel().getColumn(6).setMinWidth(100);
	        dashboardTbl.getColumnModel().getColumn(6).setPreferredWidth(100);
	        dashboardTbl.getColumnModel().getColumn(7).setMinWidth(135);
	        dashboardTbl.getColumnModel().getColumn(7).setPreferredWidth(135);
	        dashboardTbl.getColumnModel().getColumn(8).setMinWidth(170);
	        dashboardTbl.getColumnModel().getColumn(8).setPreferredWidth(170);
	        dashboardTbl.getColumnModel().getColumn(9).setMinWidth(85);
	        dashboardTbl.getColumnModel().getColumn(9).setPreferredWidth(85);
	        // Column 9 is drawn as a progress bar on a 0–100 scale.
	        dashboardTbl.getColumnModel().getColumn(9).setCellRenderer(new ProgressRenderer(0, 100));

        // table cell popup actions
        final JPopupMenu popupMenu = new JPopupMenu();
        // Popup items share the same actions as the File menu, so behaviour and enabled state stay
        // in step in both places.
        final JMenuItem addItem = new JMenuItem();
        deleteMnItm = new JMenuItem();
        initMnItm = new JMenuItem();
        JMenu protocolJMenu = new JMenu("Protocol");
        final JMenuItem httpMnItm = new JMenuItem();
        final JMenuItem httpsMnItm = new JMenuItem();
        final JMenuItem mixedMnItm = new JMenuItem();
        final JMenuItem saveInfoMnItm = new JMenuItem();
        
	        // Table Popup Menu
	        addItem.setAction(actionMap.get("showNewDeviceDialog"));
	        addItem.setText("Add");
	        deleteMnItm.setAction(actionMap.get("removeDevices"));
	        deleteMnItm.setText("Delete");
	        initMnItm.setAction(actionMap.get("initDevices"));
	        initMnItm.setText("Initialize");
	        httpMnItm.setAction(actionMap.get("setHttpProtocol"));
	        httpMnItm.setText("http");
	        httpsMnItm.setAction(actionMap.get("setHttpsProtocol"));
	        httpsMnItm.setText("https");
	        mixedMnItm.setAction(actionMap.get("setMixedProtocol"));
	        mixedMnItm.setText("mixed");
	        saveInfoMnItm.setAction(actionMap.get("saveInfo"));
	        saveInfoMnItm.setText("Save Info");
	
	        // Popup layout: Add and Delete, a separator, Initialize and the Protocol submenu with
	        // its three choices, another separator, then Save Info.
	        popupMenu.add(addItem);
	        popupMenu.add(deleteMnItm);
	        popupMenu.addSeparator();
	        popupMenu.add(initMnItm);
	        popupMenu.add(protocolJMenu);
	        protocolJMenu.add(httpMnItm);
	        protocolJMenu.add(httpsMnItm);
	        protocolJMenu.add(mixedMnItm);
	        popupMenu.addSeparator();
	        popupMenu.add(saveInfoMnItm);
	        // setComponentPopupMenu makes Swing show this menu on the platform's popup trigger
	        // anywhere over the table.
	        dashboardTbl.setComponentPopupMenu(popupMenu);

        // This later call replaces the 500x70 viewport size set earlier.
        dashboardTbl.setPreferredScrollableViewportSize(new Dimension(600, 120));
        dashboardTbl.setFillsViewportHeight(true);

        listSelectionModel = dashboardTbl.getSelectionModel();
        // Multiple-interval selection lets getSelectedDevices return any set of rows, e.g. view
        // rows 0, 2 and 5 at once.
        listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        dashboardTbl.setSelectionModel(listSelectionModel);

        dashboardScrllPn = new JScrollPane();
        // The dashboard scroll pane wraps the table; the dashboard layout below fixes its height
        // at 233.
        dashboardScrllPn.setPreferredSize(new Dimension(725, 110));
        dashboardScrllPn.setAutoscrolls(true);
        dashboardScrllPn.setViewportView(dashboardTbl);

        // The scroll pane spans the dashboard panel horizontally; vertically it has a fixed
        // preferred height with a flexible gap below it.
        GroupLayout gl_panel = new GroupLayout(dashboardPnl);
        gl_panel.setHorizontalGroup(
                gl_panel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_panel.createSequentialGroup()
                                        .addComponent(dashboardScrllPn, GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE)
                                .addGap(0))
        );
        gl_panel.setVerticalGroup(
                gl_panel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_panel.createSequentialGroup()
                                        .addComponent(dashboardScrllPn, GroupLayout.PREFERRED_SIZE, 233, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        dashboardPnl.setLayout(gl_panel);

        // Set only now, because jPanel1's groups refer to dashboardPnl, panel_1 and OutputPanel,
        // which must all be configured first.
        jPanel1.setLayout(gl_jPanel1);

        // jPanel1 fills mainPnl in both directions, apart from a one-pixel gap at the bottom.
        GroupLayout gl_mainPanel = new GroupLayout(mainPnl);
        gl_mainPanel.setHorizontalGroup(
                gl_mainPanel.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 794, Short.MAX_VALUE)
        );
        gl_mainPanel.setVerticalGroup(
                gl_mainPanel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_mainPanel.createSequentialGroup()
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 553, Short.MAX_VALUE)
                                .addGap(1))
        );
        // mainPnl becomes the FrameView's component in setComponent below.
        mainPnl.setLayout(gl_mainPanel);

        // MAIN MENU
        clientMnBr.setName("clientMnBr"); // NOI18N
        fileMenu.setText("File"); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        clientMnBr.add(fileMenu);

        JMenuItem addDeviceMnItm = new JMenuItem();
        // File menu items use the same action names as the table popup, so both run the same
        // @Action method.
        addDeviceMnItm.setAction(actionMap.get("showNewDeviceDialog"));
        addDeviceMnItm.setText("Add");
        fileMenu.add(addDeviceMnItm);
        JMenuItem deleteDeviceMnItm = new JMenuItem();
        deleteDeviceMnItm.setAction(actionMap.get("removeDevices"));
        deleteDeviceMnItm.setText("Delete");
        fileMenu.add(deleteDeviceMnItm);
        JMenuItem importDeviceMnItm = new JMenuItem();
        importDeviceMnItm.setAction(actionMap.get("importDevices"));
        // Import and export go through file choosers that open in the relative "device-list"
        // directory.
        importDeviceMnItm.setText("Import lst file");
        fileMenu.add(importDeviceMnItm);
        JMenuItem exportDeviceMnItm = new JMenuItem();
        exportDeviceMnItm.setAction(actionMap.get("exportDevices"));
        exportDeviceMnItm.setText("Export lst file");
        fileMenu.add(exportDeviceMnItm);

        fileMenu.add(new JSeparator());

        JMenuItem initDeviceMnItm = new JMenuItem();
        initDeviceMnItm.setName("mntmInitialize");
        initDeviceMnItm.setAction(actionMap.get("initDevices"));
        initDeviceMnItm.setText("Initialize");
        fileMenu.add(initDeviceMnItm);

        fileMenu.add(new JSeparator());

        JMenuItem settingsMnItm = new JMenuItem("Settings");
        // Text is set again after setAction, because the action would otherwise replace the label
        // given to the constructor.
        settingsMnItm.setAction(actionMap.get("showSettingsDialog"));
        settingsMnItm.setText("Settings");
        fileMenu.add(settingsMnItm);

        fileMenu.add(new JSeparator());

        JMenuItem exitMnItm = new JMenuItem();
        // "quit" is the framework's built-in Application action; it resolves through the
        // ActionMap's parent chain rather than a method in this class.
        exitMnItm.setAction(actionMap.get("quit"));
        exitMnItm.setName("exitMenuItem");
        exitMnItm.setText("Exit");
        fileMenu.add(exitMnItm);

        helpMenu.setText("Help"); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // Bound to showAboutBox in this class.
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        aboutMenuItem.setText("About..."); // NOI18N

        helpMenu.add(aboutMenuItem);

        clientMnBr.add(helpMenu);
        updateDeviceSpprtMnItm = new JMenuItem();
        updateDeviceSpprtMnItm.setToolTipText("Updates this application's ability to talk to newer Ricoh devices.");
        // Bound to updateDeviceSupport, which asks for confirmation before starting a background
        // task.
        updateDeviceSpprtMnItm.setAction(actionMap.get("updateDeviceSupport"));
        updateDeviceSpprtMnItm.setText("Update Device Support");
        helpMenu.add(updateDeviceSpprtMnItm);

        // BOTTOM STATUS BAR
        statusPnl.setName("statusPnl");
        // Status bar pieces: a separator line, then the message on the left and the progress bar
        // and animation icon on the right.
        statusPanelSeparator.setName("statusPanelSeparator");
        statusMessageLbl.setName("statusMessageLbl");
        statusAnimationLbl.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLbl.setName("statusAnimationLbl");
        statusPrgrssBr.setName("statusPrgrssBr");

        // The flexible gap after the message label, with a preferred size of 655, pushes the
        // progress bar and the animation icon to the right edge.
        GroupLayout gl_statusPanel = new GroupLayout(statusPnl);
        statusPnl.setLayout(gl_statusPanel);
        gl_statusPanel.setHorizontalGroup(
                gl_statusPanel.createParallelGroup(Alignment.LEADING)
                        .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 825, Short.MAX_VALUE)
                        .addGroup(gl_statusPanel.createSequentialGroup()
                                        .addContainerGap()
                                .addComponent(statusMessageLbl)
                                        .addPreferredGap(ComponentPlacement.RELATED, 655, Short.MAX_VALUE)
                                .addComponent(statusPrgrssBr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(statusAnimationLbl)
                                .addContainerGap())
        );

        // The separator sits on top at 2 pixels, and the label, icon and bar below it share a
        // baseline.
        gl_statusPanel.setVerticalGroup(
                gl_statusPanel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_statusPanel.createSequentialGroup()
                                        .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(gl_statusPanel.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(statusMessageLbl)
                                                .addComponent(statusAnimationLbl)
                                        .addComponent(statusPrgrssBr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(3, 3, 3))
        );

        // Hands the built components to FrameView, which places them in the main frame.
        setComponent(mainPnl);
        setMenuBar(clientMnBr);
        setStatusBar(statusPnl);

        // Output display popup action
        popup = new JPopupMenu();
        // Popup for the output area, offering Save and Clear.
        popup.setBorder(new BevelBorder(BevelBorder.RAISED));

        // The menuItem field is reused for both entries; the popup keeps its own reference to each
        // item, so reassignment does not remove the first one.
        menuItem = new JMenuItem();
        menuItem.setAction(actionMap.get("saveAsFile"));
        menuItem.setText("Save");
        popup.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setAction(actionMap.get("clearOutputTxtArea"));
        menuItem.setText("Clear");
        popup.add(menuItem);

        /* Attach the popup menu to the text area. */
        outputTxtArea.setComponentPopupMenu(popup);


        // Remove undesired Columns from the Visible Columns List
        tableColumnDisplayManager.removeTableColumn("Code");
        // Columns are removed by header text, so these strings must match the table's header
        // values exactly. After this they are hidden from the visible list, and saveInfo leaves
        // them out of the CSV.
        tableColumnDisplayManager.removeTableColumn("Display");
        tableColumnDisplayManager.removeTableColumn("Type");
        tableColumnDisplayManager.removeTableColumn("SDK/J Version");
    }

    /**
     * <p>Composes command tabs.</p>
     *
     * <p>
     * Creates instances of command tab classes using reflection calling the method newInstance()
     * and adding the instance of command tab to the tab pane.
     * </p>
     *
     * <p>The following classes are instantiated:</p>
     * <ul>
     * <li>{@link cyrevel.configuration.SPCommandTab SP Commands Tab (SPCommandTab.class).}</li>
     * <li>{@link cyrevel.application.ApplicationCommandTab OpenAPI Applications Commands Tab (ApplicationCommandTab.class)}</li>
     * </ul>
     *
     * @see cyrevel.configuration.SPCommandTab
     * @see cyrevel.application.ApplicationCommandTab
     */
    void initTabs() {
        // Each class is created through its no-argument constructor by newInstance and added as a
        // tab titled with the component's getName(). The array order sets tab order, SP commands
        // first. A class that fails to instantiate is skipped, with no tab and no message.
        Class cmdTabClazz = null;
        Component cmdTab = null;
        Class[] clazzes = {SPCommandTab.class, ApplicationCommandTab.class};
        for (int i = 0; i < clazzes.length; i++) {
            try {
                cmdTabClazz = clazzes[i];
                cmdTab = (Component) cmdTabClazz.newInstance();
                commandsTbbdPn.add(cmdTab.getName(), cmdTab);
            } catch (InstantiationException | IllegalAccessException ex) {
            }
        }
    }

    /**
     * Installs Metal, copies its String-keyed "ProgressBar..." UI defaults, installs Nimbus, then
     * writes the copied values back. The application therefore uses Nimbus while progress bars
     * keep Metal's look and animation. Any failure is logged, and whichever look and feel was
     * installed last stays in effect.
     */
    private void setMetalProgressBarAnimmation() {
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            HashMap<Object, Object> progressDefaults = new HashMap<>();
            for (Map.Entry<Object, Object> entry : UIManager.getDefaults().entrySet()) {
                // UIDefaults also holds non-String keys, so the class check must come before the
                // cast to String.
                if (entry.getKey().getClass() == String.class && ((String) entry.getKey()).startsWith("ProgressBar")) {
                    progressDefaults.put(entry.getKey(), entry.getValue());
                }
            }
            // If the javax Nimbus class is not found, the com.sun package name is tried instead; a
            // failure there falls to the outer catch.
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            } catch (ClassNotFoundException ex) {
                UIManager.setLookAndFeel(
                        "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
            }
            // Putting the Metal values into the current defaults overrides Nimbus' own ProgressBar
            // entries for progress bars created after this point.
            for (Map.Entry<Object, Object> entry : progressDefaults.entrySet()) {
                UIManager.getDefaults().put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            logger.error("Cannot set progress bar animation", e);
        }

    }

    /**
     * Deletes text area (OutputDisplay) contents
     */
    @Action
    public void clearOutputTxtArea() {
        // Empties the shared text area; nothing is saved first.
        outputTxtArea.setText("");
    }

    /**
     * Save out put display contents to a text file
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void saveAsFile() {
        // Blocks the window while the save dialog is open and the file is written, because of
        // BlockingScope.WINDOW.
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (jfc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File f = jfc.getSelectedFile();
            PrintWriter pw = null;
            // Missing parent directories are created first so that the PrintWriter can create the
            // file.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            try {
                // PrintWriter(File) throws FileNotFoundException, an IOException subclass, when
                // the file cannot be created; the catch below reports it in the output display.
                pw = new PrintWriter(f);
                pw.print(outputTxtArea.getText());
                pw.flush();
                // The success message goes through display, so it is also appended to the text
                // area just saved.
                display("Output display contents saved to: " + f.getAbsolutePath());
            } catch (IOException ex) {
                display("Error saving output display.");
            } finally {
                if (pw != null) {
                    // Closed in finally, so the file handle is released whether or not the write
                    // succeeded.
                    pw.close();
                }
            }
        }
    }

    /**
     * Device Add
     * New Device Dialog Window Invocation
     */
    @Action
    public void showNewDeviceDialog() {
        JFrame mainFrame = CyreVelApp.getApplication().getMainFrame();
        // The dialog receives the shared model, so confirmed devices go straight into the
        // dashboard table.
        JDialog newDeviceDlg = new NewDeviceDialog(mainFrame, this.model);
        newDeviceDlg.setLocationRelativeTo(mainFrame);
        CyreVelApp.getApplication().show(newDeviceDlg);
    }

    /**
     * Device Remove
     * Removes all selected devices from the Dashboard
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void removeDevices() {
        try {
            // getSelectedDevices throws IllegalArgumentException("No devices selected.") on an
            // empty selection, and that message is shown in an error dialog.
            this.model.remove(getSelectedDevices());
        } catch (IllegalArgumentException iae) {
            displayErrorDialog(iae.getMessage());
        }
    }

    /**
     * <p>Imports list of devices on Dashboard displaying a file loading menu</p>
     * <p>Device list is from lst file format.</p>
     * <p>Calls private method -importDevices(File srcFile)-</p>
     *
     * @see ClientView#importDevices(File)
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void importDevices() {
        // A relative path, so the chooser opens in "device-list" under the working directory.
        JFileChooser jfc = new JFileChooser("device-list");
        // Accepts both .lst and .csv names, though export only writes .lst.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Device lists", "lst", "csv");
        jfc.setFileFilter(filter);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setApproveButtonText("Import");
        int result = jfc.showOpenDialog(this.getFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            try {
                importDevices(jfc.getSelectedFile());
            } catch (IOException e) {
                // Import failures, such as a missing or empty file, are reported in the output
                // display rather than in a dialog.
                this.display("Import error: " + e.getMessage());
            }
        }
    }

    /**
     * <p>Called by {@link ClientView#importDevices() importDevices()} and {@link #autoLoadDevices()}.</p>
     *
     * @param srcFile device list file to be imported
     * @throws IOException if the file does not exist, is empty or any IO error occurs
     */
    private void importDevices(File srcFile) throws IOException {
        // Both conditions are required: a file that does not exist, or exists with 0 bytes, goes
        // to the IOException branch.
        if (srcFile.exists() && srcFile.length() > 0) {
            logger.debug("Loading: {}", srcFile.getAbsolutePath());
            // DeviceContext.load parses the whole file and the model adds every device it returns.
            this.model.add(DeviceContext.load(srcFile));
        } else {
            throw new IOException("File not found or empty: " + srcFile.getAbsolutePath());
        }
    }

    /**
     * <p>Export selected devices to a file in the format defined by DeviceContext.store</p>
     * <p>Calls public method -exportDevices(File f)-</p>
     *
     * @see ClientView#exportDevices(File)
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void exportDevices() {
        JFileChooser jfc = new JFileChooser("device-list");
        // Only .lst is offered for export.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Device lists", "lst");
        jfc.setFileFilter(filter);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = jfc.showSaveDialog(this.getFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            try {
                String fileName = jfc.getSelectedFile().getAbsolutePath();
                // The check is case-sensitive: "devices" becomes "devices.lst" and "devices.lst"
                // is kept, while "devices.LST" becomes "devices.LST.lst".
                if (!fileName.endsWith(".lst")) {
                    fileName += ".lst";
                }
                exportDevices(new File(fileName));
            } catch (IOException ioe) {
                // Write failures are reported in the output display, like import errors.
                this.display("Export error: " + ioe.getMessage());
            } catch (IllegalArgumentException iae) {
                displayErrorDialog(iae.getMessage());
            }
        }
    }

    /**
     * <p>Saves selected devices to a file in the format defined by DeviceContext.store</p>
     * <p>This is called by the -exportDevices()- method.</p>
     *
     * @param f device list file to be exported
     * @throws IOException if any IO error occurs
     */
    public void exportDevices(File f) throws IOException {
        // The "Storing" line is printed before the write, so it appears even if the store then
        // fails.
        this.display("Storing: " + f.getAbsolutePath());
        // Only the selected rows are exported; autoSaveDevices is the path that stores every
        // device.
        List<DeviceContext> devices = getSelectedDevices();
        DeviceContext.store(f, devices);
    }

    /**
     * <p>
     * Initializes selected devices from {@link #getSelectedDevices()}.
     * </p>
     * <p>
     * Devices initialization is performed by {@link DeviceContext#init(boolean)}; the device status is
     * set to init before, to idle after a successful execution and to init-error on failure.
     * </p>
     *
     * @return {@link CommandDispatchTask CommandDispatchTask} result
     */
    @Action(block = Task.BlockingScope.ACTION)
    public Task<?, ?> initDevices() {
        // Returns the task for the framework to execute. BlockingScope.ACTION disables this action
        // until the task ends, and the monitor listener animates the status bar meanwhile.
        try {
            List<DeviceContext> devices = getSelectedDevices();
            // The generator makes one Runnable per device; CommandDispatchTask submits them to its
            // pool and waits for all of them on the shared latch.
            CommandTaskGenerator taskGenerator = new CommandTaskGenerator() {

                public Runnable create(final DeviceContext device, final ClientView view, final CountDownLatch latch) {
                    return new Runnable() {

                        public void run() {
                            try {
                                // Status moves from init to idle on success, or from init to
                                // init-error, which init sets itself, if init throws.
                                device.setStatusInit();
                                device.init(true);
                                device.setStatusIdle();
                            } catch (Exception e) {
                                // The exception message goes to the output display with the
                                // device's IP prefix.
                                view.display(device, e.getMessage());
                            } finally {
                                // countDown sits in finally so every device counts down exactly
                                // once, success or failure, letting the dispatch task's await
                                // return.
                                latch.countDown();
                            }
                        }
                    };
                }

                // Init needs no follow-up once all dispatch tasks are done.
                @Override
                public void doAfterFinished() {
                }
            };
            // Constructing the task also turns on the Abort button; the framework runs it once it
            // is returned.
            this.initCdt = new CommandDispatchTask(this.getApplication(), devices, taskGenerator);
        } catch (IllegalArgumentException iae) {
            // An empty selection shows an error dialog, and the method then returns whatever
            // initCdt currently holds.
            this.displayErrorDialog(iae.getMessage());
        }
        return this.initCdt;
    }

    /**
     * <p>
     * Sets selected devices protocol to http
     * </p>
     * <p>
     * The method calls {@link #setSelectedDevicesProtocol(DeviceContext.Protocol) setSelectedDevicesProtocol(DeviceContext.Protocol protocol)}
     * passing http as argument.
     * </p>
     *
     * @see ClientView#setSelectedDevicesProtocol(DeviceContext.Protocol)
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void setHttpProtocol() {
        // Delegates with http; the http, https and mixed actions differ only in the constant they
        // pass.
        this.setSelectedDevicesProtocol(DeviceContext.Protocol.http);
    }

    /**
     * <p>
     * Sets selected devices protocol to https
     * </p>
     * <p>
     * The method calls {@link #setSelectedDevicesProtocol(DeviceContext.Protocol) setSelectedDevicesProtocol(DeviceContext.Protocol protocol)}
     * passing <b>https</b> as argument.
     * </p>
     *
     * @see ClientView#setSelectedDevicesProtocol(DeviceContext.Protocol)
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void setHttpsProtocol() {
        // Delegates with https.
        this.setSelectedDevicesProtocol(DeviceContext.Protocol.https);
    }

    /**
     * <p>
     * Sets selected devices protocol to mixed
     * </p>
     * <p>
     * The method calls {@link #setSelectedDevicesProtocol(DeviceContext.Protocol) setSelectedDevicesProtocol(DeviceContext.Protocol protocol)}
     * passing <b>mixed</b> as argument.
     * </p>
     *
     * @see ClientView#setSelectedDevicesProtocol(DeviceContext.Protocol)
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void setMixedProtocol() {
        // Delegates with mixed.
        this.setSelectedDevicesProtocol(DeviceContext.Protocol.mixed);
    }

    /**
     * <p>
     * Sets selected devices protocol
     * </p>
     * <p>
     * The method is called by the other protocol methods to set the corresponding protocol on all
     * selected devices. Selected devices are obtained using {@link #getSelectedDevices() the getSelectedDevices() method}
     * and for each of them the method {@link DeviceContext#setProtocol(DeviceContext.Protocol) DeviceContext.setProtocol(DeviceContext.Protocol protocol)}
     * is called.
     * </p>
     *
     * @param protocol to be set on selected devices.
     * @see DeviceContext.Protocol#http
     * @see DeviceContext.Protocol#https
     * @see DeviceContext.Protocol#mixed
     */
    private void setSelectedDevicesProtocol(DeviceContext.Protocol protocol) {
        try {
            // Sets the protocol on each selected device object directly; the only error reported
            // is an empty selection, shown as a dialog.
            List<DeviceContext> devices = getSelectedDevices();
            for (DeviceContext device : devices) {
                device.setProtocol(protocol);
            }
        } catch (IllegalArgumentException iae) {
            this.displayErrorDialog(iae.getMessage());
        }
    }

    /**
     * <p>
     * Display settings dialog
     * </p>
     */
    @Action
    public void showSettingsDialog() {
        JFrame mainFrame = CyreVelApp.getApplication().getMainFrame();
        // A new settings dialog is built on every call, centred on the main frame.
        JDialog settingsDlg = new SettingsDialog(mainFrame);
        settingsDlg.setLocationRelativeTo(mainFrame);
        CyreVelApp.getApplication().show(settingsDlg);
    }

    /**
     * Save selected devices info (all devices if none is selected) to CSV file
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public void saveInfo() {
        JFileChooser jfc = new JFileChooser();
        // Filters by .csv names; the extension is appended below if missing.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Comma Delimited (*.csv)", "csv");
        jfc.setFileFilter(filter);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setApproveButtonText("Save Info");
        jfc.setApproveButtonToolTipText("Save Info Files");
        int result = jfc.showSaveDialog(this.getFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = jfc.getSelectedFile().getAbsolutePath();
            // Accepts only the lowercase or all-uppercase extension: "report" becomes "report.csv"
            // and "report.CSV" is kept.
            if (!fileName.endsWith(".csv") && !fileName.endsWith(".CSV")) {
                fileName += ".csv";
            }
            // Passes the dashboard table and the manager's column model, so only the currently
            // visible columns are written.
            saveInfo(tableColumnDisplayManager.getTable(), tableColumnDisplayManager.getTableColumnModel(), new File(fileName));
        }
    }


    /**
     * <p>Called by {@link ClientView#saveInfo() saveInfo()}</p>
     *
     * @param table            dashboard table
     * @param tableColumnModel model of the visible columns
     * @param srcFile          CSV file the dashboard information is written to
     */
    public void saveInfo(JTable table, TableColumnModel tableColumnModel, File srcFile) {
        // Writes one header line of visible column titles, then one line per row: the selected
        // rows if any, otherwise every row. Every field, the last one included, is followed by a
        // comma, e.g. visible headers A and B give "A,B,". Values are written with toString and no
        // quoting.
        display("Save Info: " + srcFile.getAbsolutePath());
        try (FileWriter fileWriter = new FileWriter(srcFile)) {
            TableModel tableModel = table.getModel();
            // Column count and order come from the visible column model, not from the table model.
            int columnCount = tableColumnModel.getColumnCount();

            List<TableColumn> visibleColumnsList = new ArrayList<TableColumn>(columnCount);
            for (int i = 0; i < columnCount; i++) {
                visibleColumnsList.add(tableColumnModel.getColumn(i));
                Object headerValue = tableColumnModel.getColumn(i).getHeaderValue();
                fileWriter.write(headerValue.toString() + ",");
            }
            fileWriter.write("\n");
            // View indexes of the selected rows, in on-screen order.
            int[] viewRows = table.getSelectedRows();
            int rows = viewRows.length;

            if (viewRows.length == 0) {
                // With no rows selected, all rows are written. Without a filter, view and model
                // counts match, so walking view indexes 0 to n-1 and converting each writes rows
                // in the on-screen sort order.
                rows = tableModel.getRowCount();
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // getModelIndex maps each visible column to its model column, since hidden
                        // or moved columns shift positions, e.g. visible column 2 may be model
                        // column 4.
                        fileWriter.write(tableModel.getValueAt(table.convertRowIndexToModel(i), tableColumnModel.getColumn(j).getModelIndex()).toString() + ",");
                    }
                    fileWriter.write("\n");
                }
            } else {
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // Each selected view row is converted to its model row, so sorting does
                        // not change which device's values are written.
                        fileWriter.write(tableModel.getValueAt(table.convertRowIndexToModel(viewRows[i]), tableColumnModel.getColumn(j).getModelIndex()).toString() + ",");
                    }
                    fileWriter.write("\n");
                }
            }
        } catch (IOException e) {
            // IO errors are only logged, with no message in the output display or a dialog.
            logger.error("Error saving dashboard information", e);
        }
    }


    /**
     * Calls update device support method from {@link RicohJavaDevice RicohJavaDevice} class.
     */
    @Action(block = Task.BlockingScope.WINDOW)
    public Task<Object, Void> updateDeviceSupport() {
        // showOptionDialog returns the index of the chosen option. "Continue" is index 0, which
        // equals YES_OPTION; Cancel gives 1 and closing the dialog gives CLOSED_OPTION. In those
        // cases task stays null and the framework runs nothing.
        Task<Object, Void> task = null;
        Object[] options = {"Continue", "Cancel"};
        int response = JOptionPane.showOptionDialog(
                this.getFrame(),
                "This will require an internet connection.",
                "Update Device Support",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        if (response == JOptionPane.YES_OPTION) {
            // The task's succeeded and failed methods report the outcome in the output display.
            task = new UpdateDeviceSupportTask(getApplication());
        }
        return task;
    }

    /**
     * <p>
     * Execute selected commands; results will be displayed on -Output Display-.
     * Commands are taken from the selected tab of the command tab pane.
     * </p>
     * <p>
     * The created {@link CommandDispatchTask CommandDispatchTask} is assigned to the field commandCdt.
     * </p>
     *
     * @return {@link CommandDispatchTask CommandDispatchTask} result
     * @see CommandDispatchTask
     * @see ApplicationCommandTab
     */
    @Action(block = Task.BlockingScope.ACTION)
    public Task<?, ?> executeCommand() {
        // The selected tab is cast to CommandTab and kept in the task; its generator is fetched
        // only when the task runs in the background.
        try {
            List<DeviceContext> devices = getSelectedDevices();
            this.commandCdt = new CommandDispatchTask(
                    this.getApplication(), devices, (CommandTab) this.commandsTbbdPn.getSelectedComponent());
        } catch (IllegalArgumentException iae) {
            // An empty selection shows an error dialog, and the method then returns whatever
            // commandCdt currently holds.
            this.displayErrorDialog(iae.getMessage());
        }
        return this.commandCdt;
    }

    /**
     * Displays Warning message notifying possible consequences of aborting device background operations and starts the
     * cancel process for all running dispatch tasks if confirmed.
     */
    @Action(block = Task.BlockingScope.ACTION)
    public void abortCommand() {
        // The default button is Cancel (options[1]). Only "Confirm", index 0 and equal to
        // YES_OPTION, aborts.
        Object[] options = {"Confirm", "Cancel"};
        int option = JOptionPane.showOptionDialog(
                this.getFrame(),
                "\nWARNING: Aborting active operations may result in abnormal device state. \n\n",
                "Warning: Confirm abort",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]);
        if (option == JOptionPane.YES_OPTION) {
            // Both dispatch tasks are aborted if present, so a running init and a running command
            // stop together.
            if (this.initCdt != null) {
                this.initCdt.abort();
            }
            if (this.commandCdt != null) {
                this.commandCdt.abort();
            }
        }
    }


    /**
     * Toggles on the text area's enabled state. When enabled, the output panel, text area and
     * scroll pane are hidden and disabled, and the frame height becomes 551 with its position and
     * width kept. The right-arrow icon marks the collapsed state, and the else branch expands
     * again.
     */
    public void showHideOutputLog() {
        if (outputTxtArea.isEnabled()) {
            OutputPanel.setSize(899, 5);
            OutputPanel.setEnabled(false);
            OutputPanel.setVisible(false);
            outputTxtArea.setSize(899, 5);
            outputTxtArea.setEnabled(false);
            outputTxtArea.setVisible(false);
            jScrollPane2_1.setSize(899, 5);
            jScrollPane2_1.setEnabled(false);
            jScrollPane2_1.setVisible(false);
            int frameWidth = getFrame().getWidth();
            int frameHeight = 551;
            getFrame().setBounds(getFrame().getX(), getFrame().getY(), frameWidth, frameHeight);
            getFrame().setVisible(true);
            outputLogBttn.setIcon(new ImageIcon(ClientView.class.getResource("/cyrevel/resources/rightarrow.png")));
        } else {
            showOutputLog();
        }

    }

    /**
     * Re-enables and shows the three output components and sets the frame height to 718, keeping
     * position and width. The down-arrow icon marks the expanded state.
     */
    private void showOutputLog() {
        OutputPanel.setSize(899, 125);
        OutputPanel.setEnabled(true);
        OutputPanel.setVisible(true);
        outputTxtArea.setSize(899, 121);
        outputTxtArea.setEnabled(true);
        outputTxtArea.setVisible(true);
        jScrollPane2_1.setSize(899, 121);
        jScrollPane2_1.setEnabled(true);
        jScrollPane2_1.setVisible(true);
        int frameWidth = getFrame().getWidth();

        int frameHeight = 718;
        getFrame().setBounds(getFrame().getX(), getFrame().getY(), frameWidth, frameHeight);
        getFrame().setVisible(true);
        outputLogBttn.setIcon(new ImageIcon(ClientView.class.getResource("/cyrevel/resources/downarrow.png")));

    }


    /**
     * The default window layout is the expanded log.
     */
    public void defaultWindowSize() {
        showOutputLog();
    }

    /**
     * Imports the device list file from the settings into the dashboard
     */
    public void autoLoadDevices() throws IOException {
        // Same checks as a user import: a missing or empty list file throws IOException to the
        // caller.
        importDevices(Settings.deviceListFile);
    }

    /**
     * Stores every device in the model, whatever the selection. Parent directories are created
     * when the file does not exist yet.
     */
    public void autoSaveDevices() throws IOException {
        File saveFile = Settings.deviceListFile;
        if (!saveFile.exists()) {
            saveFile.getParentFile().mkdirs();
        }
        this.display("Storing: " + Settings.deviceListFile.getAbsolutePath());
        DeviceContext.store(Settings.deviceListFile, this.model.getAll());
    }

    List<DeviceContext> getAllDevices() {
        return this.model.getAll();
    }

    JTable getDashBoardTable() {
        return this.dashboardTbl;
    }

    /**
     * Gathers all selected devices on table
     * If no devices selected on table throws IllegalArgumentException
     *
     * @throws IllegalArgumentException
     */
    private List<DeviceContext> getSelectedDevices() throws IllegalArgumentException {
        // Converts view rows to model rows so sorting does not pick the wrong device: if view row
        // 0 shows model row 3, model.get(3) is returned. An empty selection throws
        // IllegalArgumentException, which every caller here turns into an error dialog.
        ArrayList<DeviceContext> result = new ArrayList<DeviceContext>();
        int[] viewRows = this.dashboardTbl.getSelectedRows();
        if (viewRows.length == 0) {
            throw new IllegalArgumentException("No devices selected.");
        }
        for (int i = 0; i < viewRows.length; i++) {
            result.add(this.model.get(dashboardTbl.convertRowIndexToModel(viewRows[i])));
        }
        return result;
    }

    /**
     * <p>
     * Dispatches tasks to be executed for the devices contained in the given list of DeviceContexts
     * </p>
     * <p>
     * The tasks to be executed are created using the command task generator either
     * {@link CommandTaskGenerator CommandTaskGenerator}
     * set explicitly through the class constructor or taken from selected tab.
     * </p>
     * <p>
     * Class Attributes:
     * </p>
     * <ul>
     * <li> devices
     * <li> cmdTaskGenerator
     * <li> cmdTab
     * <li> maxThreads
     * <li> execService
     * </ul>
     * <p>
     * Tasks are created using the following code:
     * </p>
     *
     * <pre>{@code
     * Runnable commandRunnable = cmdTaskGenerator.create(device, v, latch);
     * Future<?> future = execService.submit(commandRunnable);
     * }
     * </pre>
     *
     * @see CommandTaskGenerator
     * @see Runnable
     * @see ApplicationCommandTab
     * @see SPCommandTab
     * @see ExecutorService
     * @see Future
     */
    private class CommandDispatchTask extends Task<Object, Void> {
        private List<DeviceContext> devices = null;
        private CommandTaskGenerator cmdTaskGenerator = null;
        private CommandTab cmdTab = null;
        /**
         * Read once when the task is created, so a later settings change affects only new tasks.
         * With 4 threads and 10 devices, 4 run at once and 6 wait in the pool's queue.
         */
        private final int maxThreads = Settings.getInstance().getMaxThreads();
        private ExecutorService execService = null;
        /**
         * Counts down once per device; doInBackground waits on it and abort drains it.
         */
        private CountDownLatch latch = null;
        /**
         * Hold only the last device's runnable and future; each device's own pair is passed to its
         * StatusListenerTask.
         */
        private Runnable runnable = null;
        private Future<?> future = null;

        /**
         * Constructor with CommandTaskGenerator parameter
         *
         * @param app             set by the parent class by default
         * @param devices         list of DeviceContexts for which the command is dispatched
         * @param cmdTaskGenerator instance of the method to be executed by devices
         * @see CommandTaskGenerator
         */
        CommandDispatchTask(Application app, List<DeviceContext> devices, CommandTaskGenerator cmdTaskGenerator) {
            // Generator given up front, as in initDevices. Building the task turns Abort on
            // immediately, before the task is executed.
            super(app);
            this.devices = devices;
            this.cmdTaskGenerator = cmdTaskGenerator;
            execService = Executors.newFixedThreadPool(this.maxThreads);
            abortBttn.setEnabled(true);
        }

        /**
         * Constructor with CommandTab parameter
         *
         * @param app       set by the parent by default
         * @param devices   list of DeviceContexts for which the command is dispatched
         * @param cmdTab    selected command tab
         * @see CommandTab
         * @see SPCommandTab
         * @see ApplicationCommandTab
         */
        CommandDispatchTask(Application app, List<DeviceContext> devices, CommandTab cmdTab) {
            // Tab given instead; doInBackground asks the tab for its generator when the task runs.
            super(app);
            this.devices = devices;
            this.cmdTab = cmdTab;
            execService = Executors.newFixedThreadPool(this.maxThreads);
            abortBttn.setEnabled(true);
        }

        /**
         * Initiates a new CountDownLatch with one count for each device and assigns each device to
         * a newly created thread.
         * Task ends when latch reaches zero.
         */
        @Override
        protected Object doInBackground() {
            // Runs on a background thread. It resolves the generator if needed, submits one
            // runnable per device and blocks until the latch reaches zero.
            if (this.cmdTaskGenerator == null) {
                try {
                    // getCommandTaskGenerator may throw IllegalArgumentException; the message is
                    // shown in a dialog and the task ends without submitting anything.
                    this.cmdTaskGenerator = this.cmdTab.getCommandTaskGenerator();
                } catch (IllegalArgumentException iae) {
                    SwingUtilities.invokeLater(() -> displayErrorDialog(iae.getMessage()));
                    return null;
                }
            }
            // The count equals the number of devices, e.g. 3 devices give 3, and await returns
            // after each runnable has counted down once.
            this.latch = new CountDownLatch(this.devices.size());
            for (DeviceContext device : this.devices) {
                this.runnable = this.cmdTaskGenerator.create(device, ClientView.this, this.latch);
                this.future = this.execService.submit(this.runnable);
                // On the init path cmdTab is null, so each device is given a null tab.
                device.setCmdTab(this.cmdTab);
                // A StatusListenerTask is built per device with that device's runnable and future;
                // the reference is not kept here.
                new StatusListenerTask(device, this.runnable, this.future);
            }

            try {
                // An interrupt ends the wait early and the task returns null.
                this.latch.await();
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs after the task ends. A field is cleared only if it still refers to this task.
         * doAfterFinished and disabling Abort happen only when neither field holds a task, e.g. if
         * init ends while a command still runs, Abort stays on.
         */
        @Override
        protected void finished() {
            super.finished();
            this.execService.shutdown();
            if (this == commandCdt) {
                commandCdt = null;
            }
            if (this == initCdt) {
                initCdt = null;
            }
            if (commandCdt == null && initCdt == null) {
                if (this.cmdTaskGenerator != null) {
                    this.cmdTaskGenerator.doAfterFinished();
                }
                abortBttn.setEnabled(false);
            }
        }


        /**
         * Aborts current process
         */
        public void abort() {
            // shutdownNow interrupts running runnables and drops queued ones. Dropped runnables
            // never count down, so the loop below forces the latch to zero to release
            // doInBackground's await.
            this.execService.shutdownNow();
            for (DeviceContext device : this.devices) {
                // Each device is also asked to abort its own command operation, which covers work
                // not interrupted by the pool.
                device.abortCmdOp();
            }
            // Counts down until zero, e.g. 6 times if 6 devices had not finished, so the waiting
            // thread is always released.
            while (this.latch != null && this.latch.getCount() > 0) {
                this.latch.countDown();
            }
        }
    }


    /**
     * <p>
     * Updates device support library
     * </p>
     * <p>
     * Calls rxop method {@link RicohJavaDevice#updateDeviceSupport() RicohJavaDevice.updateDeviceSupport()}.
     * </p>
     */
    private class UpdateDeviceSupportTask extends Task<Object, Void> {
        /**
         * Background task for the device support update; its outcome is reported in the output
         * display.
         */
        UpdateDeviceSupportTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() throws RxopException {
            // Static call into the device library. An RxopException thrown here makes the
            // framework call failed instead of succeeded.
            RicohJavaDevice.updateDeviceSupport();
            return null;
        }

        @Override
        protected void failed(Throwable cause) {
            super.failed(cause);
            // Shows the cause's message in the output display after the framework's default
            // handling.
            display("Update device support failed: " + cause.getMessage());
        }

        @Override
        protected void succeeded(Object result) {
            super.succeeded(result);
            // Reports completion in the output display after the framework's default handling.
            display("Update device support completed.");
        }
    }
}
