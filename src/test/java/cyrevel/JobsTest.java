/*
 * Drives the whole application end to end, one test per user job, run in method-name order so that
 * devices, settings and tool files left by earlier tests carry into later ones. launch creates
 * temporary folders, points the rxop.devices property at one, seeds a device list, starts the
 * application and waits until it is ready. Tests act through helpers: action fires named entries
 * of the main window's action map, while answer, choose and lookup deal with the dialog or chooser
 * that opens. model, row and status read the dashboard table. Swing work goes through edt
 * (invokeAndWait) or later (invokeLater), and await polls a condition for up to 20 seconds.
 */
package cyrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ricoh.rxop.rxinst.RicohJavaDevice;

/**
 * One test a job of ../shared/JOBS.md, each run as a user runs it: the application is launched as
 * main launches it, actions go through the main window's action map, buttons, file choosers and
 * message dialogs are answered as a user answers them, and devices are files in a temporary
 * folder of the RXOP stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Each device is a properties file named address.properties in this folder, written by device
     * and read back by deviceFile.
     */
    private static File devices;
    private static File temp;
    private static CyreVelApp app;
    private static ClientView view;

    @BeforeClass
    public static void launch() throws Exception {
        devices = Files.createTempDirectory("devices").toFile();
        temp = Files.createTempDirectory("files").toFile();
        // Set before launch; the device files written below go into the same folder.
        System.setProperty("rxop.devices", devices.getPath());
        device("saved-1");
        // Deleting the settings file makes job01's isFile check prove that this start wrote it.
        new File("settings/settings.xml").delete();
        new File("device-list").mkdirs();
        // The seeded list holds one device, saved-1, named Front desk, which job01 expects in
        // column 8 once it is loaded.
        write(new File("device-list/devices.lst"),
                "IP,Password,userwim,pwdwim,https,Device Name (SmartSDK)\nsaved-1,cmljb2g=,admin,,http,Front desk\n");
        Application.launch(CyreVelApp.class, new String[0]);
        // An empty task run with invokeAndWait returns only after events already queued by launch
        // have been processed.
        edt(() -> { });
        app = CyreVelApp.getApplication();
        await(app::isReady);
        view = app.getClientView();
    }

    @Test
    public void job01Start() throws Exception {
        assertEquals("CyreVel 1.0", view.getFrame().getTitle());
        JTabbedPane tabs = find(view.getFrame(), JTabbedPane.class, t -> true);
        assertEquals("Device", tabs.getTitleAt(0));
        assertEquals("Applications", tabs.getTitleAt(1));
        assertFalse(find(view.getFrame(), JButton.class, b -> "Abort".equals(b.getText())).isEnabled());
        assertTrue(new File("settings/settings.xml").isFile());
        // Loading the saved list may finish after start, so the row is awaited rather than read at
        // once.
        await(() -> row("saved-1") >= 0);
        assertEquals("Front desk", model().getValueAt(row("saved-1"), 8));
    }

    @Test
    public void job02AddDevice() throws Exception {
        // Walks the new-device dialog's checks in order: empty address, empty WIM admin, duplicate
        // address, then a valid add.
        action("showNewDeviceDialog");
        JTextField address = lookup(JTextField.class, f -> "ipTxtFld".equals(f.getName()));
        JTextField admin = lookup(JTextField.class, f -> "userAdminTxtFld".equals(f.getName()));
        JButton ok = lookup(JButton.class, b -> "okBttn".equals(b.getName()));
        // doClick goes through later because the click opens a modal message dialog that would
        // block invokeAndWait; answer then closes that dialog.
        later(ok::doClick);
        assertEquals("Address cannot be empty.", answer("OK"));
        edt(() -> {
            address.setText("saved-1");
            admin.setText("");
        });
        later(ok::doClick);
        assertEquals("WIM Admin cannot be empty.", answer("OK"));
        edt(() -> admin.setText("admin"));
        later(ok::doClick);
        assertEquals("Duplicate device.", answer("OK"));
        JTextField wimPassword = lookup(JTextField.class, f -> "pwdadminTxtFld".equals(f.getName()));
        edt(() -> {
            address.setText("added-1");
            admin.requestFocus();
        });
        // Focus is moved from the admin field to the next component with transferFocus, and a
        // KEY_TYPED event for 'p' is sent to the password field. The stored WIM password must then
        // be exactly "p".
        await(admin::isFocusOwner);
        edt(admin::transferFocus);
        await(wimPassword::isFocusOwner);
        edt(() -> wimPassword.dispatchEvent(new KeyEvent(wimPassword, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'p')));
        later(ok::doClick);
        // Waits for both the new row and the dialog closing before reading the stored value.
        await(() -> row("added-1") >= 0 && !address.isShowing());
        assertEquals("p", model().get(row("added-1")).getPwdwim());
    }

    @Test
    public void job03DeleteDevices() throws Exception {
        add("delete-1");
        add("delete-2");
        // An empty selection must produce the "No devices selected." message rather than removing
        // anything.
        select();
        action("removeDevices");
        assertEquals("No devices selected.", answer("OK"));
        select("delete-1", "delete-2");
        action("removeDevices");
        await(() -> row("delete-1") < 0 && row("delete-2") < 0);
    }

    @Test
    public void job04ImportList() throws Exception {
        // The .lst file has six columns including a device name, the .csv file five. The third,
        // missing file must be reported as an import error in the log.
        File lst = write(new File(temp, "import.lst"),
                "IP,Password,userwim,pwdwim,https,Device Name (SmartSDK)\nimported-lst,c2VjcmV0,wim,cHc=,https,Lobby\n");
        File csv = write(new File(temp, "import.csv"),
                "IP,Password,userwim,pwdwim,https\nimported-csv,<default-token>,<default-token>,<default-token>,mixed\n");
        for (File file : new File[] { lst, csv, new File(temp, "missing.lst") }) {
            action("importDevices");
            choose(file);
        }
        // The missing file is imported last, so its log line is awaited before the rows from the
        // first two files are checked.
        await(() -> log().contains("Import error: File not found or empty: " + new File(temp, "missing.lst").getAbsolutePath()));
        DeviceContext fromLst = model().get(row("imported-lst"));
        assertTrue(fromLst.checkPwd("secret"));
        assertEquals("wim", fromLst.getUsrwim());
        assertEquals("pw", fromLst.getPwdwim());
        assertEquals(DeviceContext.Protocol.https, fromLst.getProtocol());
        assertEquals("Lobby", fromLst.getDeviceName());
        DeviceContext fromCsv = model().get(row("imported-csv"));
        // Placeholder fields in the csv row must come out as the defaults asserted here: default
        // password, admin user, empty WIM password.
        assertTrue(fromCsv.checkPwd("ricoh"));
        assertEquals("admin", fromCsv.getUsrwim());
        assertEquals("", fromCsv.getPwdwim());
        assertEquals(DeviceContext.Protocol.mixed, fromCsv.getProtocol());
    }

    @Test
    public void job05ExportList() throws Exception {
        DeviceContext device = new DeviceContext("export-1", "pass", "wim", "pw", DeviceContext.Protocol.mixed, "Desk");
        edt(() -> model().add(device));
        select();
        action("exportDevices");
        // With nothing selected the chooser still opens first, and the message appears after a
        // file is chosen.
        choose(new File(temp, "none"));
        assertEquals("No devices selected.", answer("OK"));
        select("export-1");
        action("exportDevices");
        choose(new File(temp, "exported"));
        File written = new File(temp, "exported.lst");
        assertEquals("\"export-1\",\"cGFzcw==\",\"wim\",\"cHc=\",\"mixed\",\"Desk\"",
                Files.readAllLines(written.toPath()).get(1));
    }

    @Test
    public void job06Initialize() throws Exception {
        // Three outcomes: init-1 uses the example device, init-2's file has a different password,
        // and ghost has no file at all.
        device("init-1");
        device("init-2", "password=other");
        add("init-1");
        add("init-2");
        add("ghost");
        select("init-1", "init-2", "ghost");
        // Builds a probe thread from Executors.defaultThreadFactory and reads N from its
        // "pool-N-thread-M" name. For example, if the probe is named "pool-5-thread-1", then pool
        // is 5 and the command's own threads are named pool-6 or higher; the final await waits
        // until none of them is left.
        int pool = Integer.parseInt(Executors.defaultThreadFactory().newThread(() -> { }).getName().split("-")[1]);
        action("initDevices");
        await(() -> "-".equals(status("init-1")) && "init-error".equals(status("init-2"))
                && "init-error".equals(status("ghost")));
        // Column 2 holds the device model and column 6 the serial, both filled by a successful
        // initialization.
        assertEquals("IM C3000", model().getValueAt(row("init-1"), 2));
        assertEquals("3100R000001", model().getValueAt(row("init-1"), 6));
        assertTrue(log().contains("[init-2] authentication failed: wrong remote install password"));
        assertTrue(log().contains("[ghost] device not reachable: ghost"));
        // the command's pool, numbered after this factory's (Executors.defaultThreadFactory), ends with it
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-")
                && Integer.parseInt(t.getName().split("-")[1]) > pool));
    }

    @Test
    public void job07Protocol() throws Exception {
        device("proto-1");
        add("proto-1");
        JTable table = view.getDashBoardTable();
        edt(() -> {
            // One click on the column-0 editor turns this device's protocol into https, which the
            // example device does not offer, so the next initialization must fail.
            table.editCellAt(table.convertRowIndexToView(row("proto-1")), 0);
            ((AbstractButton) table.getEditorComponent()).doClick();
        });
        assertEquals(DeviceContext.Protocol.https, model().getValueAt(row("proto-1"), 0));
        select("proto-1");
        action("initDevices");
        await(() -> "init-error".equals(status("proto-1")));
        assertTrue(log().contains("[proto-1] https is not available on device proto-1"));
        action("setMixedProtocol");
        // Flushes the event queue so the protocol change made by setMixedProtocol is visible in
        // the model.
        edt(() -> { });
        assertEquals(DeviceContext.Protocol.mixed, model().getValueAt(row("proto-1"), 0));
        action("initDevices");
        await(() -> "-".equals(status("proto-1")));
    }

    @Test
    public void job08SaveInfo() throws Exception {
        // Saving with no selection writes every row, so the file has one header line plus one line
        // per model row, and ".csv" is appended to the name.
        select();
        action("saveInfo");
        choose(new File(temp, "info"));
        List<String> lines = Files.readAllLines(new File(temp, "info.csv").toPath());
        assertEquals("HTTPS,Address,Device Model,Serial,Device Name (SmartSDK),Status,", lines.get(0));
        assertEquals(model().getRowCount() + 1, lines.size());
        assertTrue(lines.contains("http,saved-1,-,-,Front desk,,"));
    }

    @Test
    public void job09Settings() throws Exception {
        // The settings dialog shows the current values, so its fields are found by matching text
        // against Settings.
        Settings settings = Settings.getInstance();
        action("showSettingsDialog");
        JTextField tools = lookup(JTextField.class, f -> f.getText().equals(settings.getRxopToolsDir().getAbsolutePath()));
        JTextField threads = lookup(JTextField.class, f -> f.getText().equals(String.valueOf(settings.getMaxThreads())));
        JLabel threadsError = lookup(JLabel.class, l -> "Enter value 1-50.".equals(l.getText()));
        JButton ok = lookup(JButton.class, b -> "OK".equals(b.getText()));
        // A thread count of 0 is outside 1-50, so the inline error label appears and the dialog
        // stays open.
        edt(() -> threads.setText("0"));
        later(ok::doClick);
        await(threadsError::isVisible);
        edt(() -> {
            threads.setText("7");
            tools.setText("no-such-folder");
        });
        later(ok::doClick);
        // A missing tools folder is reported in a message dialog; only valid values close the
        // dialog and reach Settings.
        assertEquals("Folder does not exist: no-such-folder", answer("OK"));
        File toolsDir = new File(temp, "tools");
        toolsDir.mkdirs();
        edt(() -> tools.setText(toolsDir.getAbsolutePath()));
        later(ok::doClick);
        await(() -> !ok.isShowing());
        assertEquals(7, settings.getMaxThreads());
        assertEquals(toolsDir.getAbsoluteFile(), settings.getRxopToolsDir());
    }

    @Test
    public void job10About() throws Exception {
        action("showAboutBox");
        // The about box is found through the label that shows the RicohJavaDevice library version.
        JLabel libraryVersion = lookup(JLabel.class, l -> RicohJavaDevice.getVersion().equals(l.getText()));
        JDialog about = (JDialog) SwingUtilities.getWindowAncestor(libraryVersion);
        assertEquals("CyreVel 1.0", about.getTitle());
        assertNotNull(find(about, JLabel.class, l -> "Remote operation client application".equals(l.getText())));
        assertNotNull(find(about, JLabel.class, l -> l.getIcon() != null));
        later(find(about, JButton.class, b -> "Close".equals(b.getText()))::doClick);
        await(() -> !about.isShowing());
    }

    @Test
    public void job11UpdateDeviceSupport() throws Exception {
        // Without the rxop.support.url property the update fails. With a file URL, the fetched
        // content lands as device-support.dat in the debug logs folder.
        System.clearProperty("rxop.support.url");
        action("updateDeviceSupport");
        answer("Continue");
        await(() -> log().contains("Update device support failed: no device support URL"));
        File source = write(new File(temp, "support.dat"), "support data");
        System.setProperty("rxop.support.url", source.toURI().toString());
        action("updateDeviceSupport");
        answer("Continue");
        await(() -> log().contains("Update device support completed."));
        File fetched = new File(Settings.getInstance().getDebugLogsDir(), "device-support.dat");
        assertEquals("support data", new String(Files.readAllBytes(fetched.toPath())));
    }

    @Test
    public void job12ConfigureForSmartSDK() throws Exception {
        // tools provides the ACL file and the servlet zip. smart-1 is configured, while flat-1's
        // file reports no Smart Operation Panel and must fail with that message.
        File servlet = tools();
        device("smart-1");
        device("flat-1", "smart.panel=false");
        add("smart-1");
        add("flat-1");
        run("Device", "Configure for SmartSDK", "smart-1", "flat-1");
        await(() -> log().contains("[smart-1] Successfully completed Configure for SmartSDK"));
        await(() -> log().contains(
                "[flat-1] [ERROR] Failed to run Configure for SmartSDK: Device does not have a Smart Operation Panel"));
        Properties device = deviceFile("smart-1");
        // The active application ID matches the product ID of the servlet zip written by tools.
        assertEquals("true", device.getProperty("app.33817044.active"));
        assertEquals("4", device.getProperty("sp.USER_AUTHENTICATION_MANAGEMENT"));
        assertEquals("00000001", device.getProperty("sp.ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE"));
        assertEquals("true", device.getProperty("adminauth.machine.tray"));

        // After the ACL file is deleted, smart-1 must fail on it. smart-2 runs with the ACL file
        // still deleted and the servlet zip gone, and the expected message names the servlet.
        Settings.aclFile.delete();
        run("Device", "Configure for SmartSDK", "smart-1");
        await(() -> log().contains("[smart-1] [ERROR] Failed to run Configure for SmartSDK: ACL file not found"));
        servlet.delete();
        device("smart-2");
        add("smart-2");
        run("Device", "Configure for SmartSDK", "smart-2");
        await(() -> log().contains(
                "[smart-2] [ERROR] Failed to run Configure for SmartSDK: rxspServlet not found in rxop-tools folder."));
    }

    @Test
    public void job13ConfigureForSDKJ() throws Exception {
        tools();
        device("sdkj-1");
        add("sdkj-1");
        // Called with no addresses, run only selects the tab and command, so the check boxes on
        // the card can be changed before running.
        run("Device", "Configure for SDK/J");
        List<JCheckBox> copyScanFax = all(tab(), JCheckBox.class);
        edt(() -> copyScanFax.get(2).setSelected(false));
        run("Device", "Configure for SDK/J", "sdkj-1");
        await(() -> log().contains("[sdkj-1] Successfully completed Configure for SDK/J"));
        Properties device = deviceFile("sdkj-1");
        assertEquals("48", device.getProperty("heap.set"));
        assertEquals("0", device.getProperty("sp.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__FAX"));
        assertEquals("1", device.getProperty("sp.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__SCANNER"));
        assertEquals("1111", device.getProperty("sp.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__COPY"));
        assertEquals("0", device.getProperty("sp.KEY_COUNTER_MANAGEMENT__COPY"));
    }

    @Test
    public void job14InstallApplication() throws Exception {
        device("app-1");
        add("app-1");
        File folder = new File(temp, "myapp");
        folder.mkdirs();
        // The ignore file lists /secret.txt, so packing the folder must leave out secret.txt and
        // the ignore file itself.
        write(new File(folder, "app.properties"), "productId=4242\nversion=2.0\nname=My App\n");
        write(new File(folder, "secret.txt"), "not packed");
        write(new File(folder, "remote-operation-client.ignore"), "/secret.txt\n");
        run("Applications", "Install");
        // The browse button opens a modal chooser, so its click goes through later and choose
        // answers the chooser.
        later(find(tab(), JButton.class, b -> "...".equals(b.getText()))::doClick);
        choose(folder);
        JTextField path = find(tab(), JTextField.class, f -> true);
        assertEquals(new File(temp, "myapp.zip").getAbsolutePath(), path.getText());
        try (ZipFile zip = new ZipFile(path.getText())) {
            assertNotNull(zip.getEntry("app.properties"));
            assertEquals(null, zip.getEntry("secret.txt"));
            assertEquals(null, zip.getEntry("remote-operation-client.ignore"));
        }
        run("Applications", "Install", "app-1");
        await(() -> log().contains("[app-1] Successfully completed Install myapp.zip"));
        assertEquals("true", deviceFile("app-1").getProperty("app.4242.active"));

        // A ready zip typed into the field is installed directly, and the device file then marks
        // the new product ID active.
        File zip = appZip(new File(temp, "other.zip"), "4343");
        edt(() -> path.setText(zip.getPath()));
        run("Applications", "Install", "app-1");
        await(() -> log().contains("[app-1] Successfully completed Install other.zip"));
        assertEquals("true", deviceFile("app-1").getProperty("app.4343.active"));

        edt(() -> path.setText(new File(temp, "none.zip").getPath()));
        run("Applications", "Install", "app-1");
        // A missing path fails validation before any task starts, so the error appears as a dialog
        // rather than in the log.
        assertEquals("File not found: " + new File(temp, "none.zip").getAbsolutePath(), answer("OK"));
    }

    @Test
    public void job15Abort() throws Exception {
        tools();
        device("abort-1");
        device("abort-2");
        add("abort-1");
        add("abort-2");
        // Limiting the threads to one means abort-2 can only start after abort-1. Aborting while
        // abort-1 runs must keep abort-2 from ever running within the following three seconds.
        Settings.getInstance().setMaxThreads(1);
        run("Device", "Configure for SDK/J", "abort-1", "abort-2");
        JButton abort = find(view.getFrame(), JButton.class, b -> "Abort".equals(b.getText()));
        await(() -> abort.isEnabled() && log().contains("[abort-1] Running"));
        action("abortCommand");
        answer("Confirm");
        await(() -> !abort.isEnabled());
        Thread.sleep(3000);
        assertFalse(log().contains("[abort-2] Running"));
    }

    @Test
    public void job16OutputLog() throws Exception {
        view.display("line to keep");
        File saved = new File(temp, "log.txt");
        action("saveAsFile");
        choose(saved);
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("line to keep"));
        action("clearOutputTxtArea");
        await(() -> log().isEmpty());
        // The arrow button toggles the output area's visibility, so two clicks hide it and show it
        // again.
        JButton arrow = find(view.getFrame(), JButton.class, b -> "OutputLog Display".equals(b.getToolTipText()));
        JTextArea area = outputArea();
        edt(arrow::doClick);
        assertFalse(area.isShowing());
        edt(arrow::doClick);
        assertTrue(area.isShowing());
    }

    @Test
    public void job17Exit() throws Exception {
        int rows = model().getRowCount();
        // Shutdown must store the device list and settings. Clearing the table and auto-loading
        // then restores the same number of rows.
        edt(app::shutdown);
        assertEquals(rows, DeviceContext.load(Settings.deviceListFile).size());
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(Settings.settingsFile)) {
            stored.loadFromXML(in);
        }
        assertEquals(String.valueOf(Settings.getInstance().getMaxThreads()), stored.getProperty(Settings.MAX_THREADS));
        edt(() -> {
            model().remove(model().getAll());
            try {
                view.autoLoadDevices();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        assertEquals(rows, model().getRowCount());
    }

    /** Puts the rxsp servlet zip in the RXOP Tools folder and writes the ACL file; returns the zip. */
    private static File tools() throws IOException {
        // Writes the ACL file and a servlet zip with product ID 33817044 into the tools folder
        // that job09 set.
        Settings.aclFile.getParentFile().mkdirs();
        write(Settings.aclFile, "acl-token\n");
        return appZip(new File(Settings.getInstance().getRxopToolsDir(), "rxspservlet.zip"), "33817044");
    }

    /**
     * Builds the smallest zip these tests install: a single app.properties entry with the given
     * product ID.
     */
    private static File appZip(File zip, String productId) throws IOException {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.properties"));
            out.write(("productId=" + productId + "\nversion=1.0\nname=app " + productId + "\n").getBytes());
        }
        return zip;
    }

    /** Writes a device file: the example device with the given key=value changes. */
    private static void device(String address, String... changes) throws IOException {
        Properties device = new Properties();
        // The example device comes from stubs/devices under the basedir property, or ".." when it
        // is unset. Each change is split at "=" into key and value before the copy is written.
        try (FileReader in = new FileReader(new File(System.getProperty("basedir", ".."), "stubs/devices/127.0.0.1.properties"))) {
            device.load(in);
        }
        for (String change : changes) {
            device.setProperty(change.split("=")[0], change.split("=")[1]);
        }
        try (FileWriter out = new FileWriter(new File(devices, address + ".properties"))) {
            device.store(out, null);
        }
    }

    private static Properties deviceFile(String address) throws IOException {
        Properties device = new Properties();
        try (FileReader in = new FileReader(new File(devices, address + ".properties"))) {
            device.load(in);
        }
        return device;
    }

    private static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static GuiTableModel model() {
        return (GuiTableModel) view.getDashBoardTable().getModel();
    }

    /**
     * Returns the model row, not the view row, whose column 1 equals the address, or -1 when no
     * row matches.
     */
    private static int row(String address) {
        for (int row = 0; row < model().getRowCount(); row++) {
            if (address.equals(model().getValueAt(row, 1))) {
                return row;
            }
        }
        return -1;
    }

    private static String status(String address) {
        return model().get(row(address)).getStatus();
    }

    private static void add(String address) throws Exception {
        // The new row has null credentials and protocol and an empty name, leaving their handling
        // to the application.
        DeviceContext device = new DeviceContext(address, null, null, null, null, "");
        edt(() -> model().add(device));
    }

    /**
     * Called with no addresses, this only clears the selection. row gives model indexes, so each
     * is converted to a view row before being selected.
     */
    private static void select(String... addresses) throws Exception {
        JTable table = view.getDashBoardTable();
        edt(() -> {
            table.clearSelection();
            for (String address : addresses) {
                int viewRow = table.convertRowIndexToView(row(address));
                table.addRowSelectionInterval(viewRow, viewRow);
            }
        });
    }

    /** Selects the tab and its command and, given devices, selects them and presses Run. */
    private static void run(String tab, String command, String... addresses) throws Exception {
        JTabbedPane tabs = find(view.getFrame(), JTabbedPane.class, t -> true);
        // Waits for executeCommand to be enabled before switching tabs or selecting a command.
        await(() -> view.getContext().getActionMap(ClientView.class, view).get("executeCommand").isEnabled());
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        JList<?> commands = find(tab(), JList.class, l -> true);
        // Selecting the command in the tab's list shows its card through the tab's selection
        // listener.
        edt(() -> commands.setSelectedValue(command, false));
        if (addresses.length > 0) {
            select(addresses);
            action("executeCommand");
        }
    }

    private static Container tab() {
        return (Container) find(view.getFrame(), JTabbedPane.class, t -> true).getSelectedComponent();
    }

    private static JTextArea outputArea() {
        return find(view.getFrame(), JTextArea.class, t -> "outputJTextArea".equals(t.getName()));
    }

    private static String log() {
        return outputArea().getText();
    }

    /** Calls the main window's action, once it is enabled, as its menu item or button does. */
    private static void action(String name) {
        // Looks the action up in the same action map the window's menus and buttons use.
        javax.swing.Action action = view.getContext().getActionMap(ClientView.class, view).get(name);
        await(action::isEnabled);
        // Fired with later because the action may open a modal dialog or chooser, which the caller
        // then handles with answer or choose.
        later(() -> action.actionPerformed(new ActionEvent(view.getFrame(), ActionEvent.ACTION_PERFORMED, name)));
    }

    /** Answers the message or option dialog that is showing with the given button; returns its message. */
    private static String answer(String button) {
        JOptionPane pane = lookup(JOptionPane.class, p -> true);
        later(find(pane, JButton.class, b -> button.equals(b.getText()))::doClick);
        await(() -> !pane.isShowing());
        // Read after the dialog closes. The message is trimmed, so trailing whitespace or newlines
        // in it do not affect comparisons.
        return String.valueOf(pane.getMessage()).trim();
    }

    /** Chooses the file in the file chooser that is showing and waits until the action is done. */
    private static void choose(File file) throws Exception {
        // Approves the chooser as the Open or Save button would, then waits until it closes.
        JFileChooser chooser = lookup(JFileChooser.class, c -> true);
        later(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        await(() -> !chooser.isShowing());
        // The empty invokeAndWait lets EDT work queued by the approval finish before the test goes
        // on.
        edt(() -> { });
    }

    /** Waits for a matching component in a showing dialog. */
    private static <T> T lookup(Class<T> type, Predicate<T> match) {
        // Only showing JDialogs are searched, and the first window with a match supplies the
        // result. The search repeats until one appears or await times out.
        List<T> found = new ArrayList<>();
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && find(window, type, match) != null) {
                    found.add(find(window, type, match));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> match) {
        // Returns the first match in depth-first order of the component tree, or null when nothing
        // matches.
        return all(root, type).stream().filter(match).findFirst().orElse(null);
    }

    /**
     * Visits every descendant recursively, adding a matching component before its own children, so
     * results come in pre-order.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(all((Container) child, type));
            }
        }
        return result;
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 50 ms for up to 20 seconds. On timeout the assertion fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void edt(Runnable runnable) throws Exception {
        // Blocks until the runnable has run on the event thread. The tests call this from the
        // JUnit thread; invokeAndWait cannot be called from the event thread itself.
        SwingUtilities.invokeAndWait(runnable);
    }

    private static void later(Runnable runnable) {
        // Returns at once, which is needed whenever the runnable opens a modal dialog that a later
        // step must answer.
        SwingUtilities.invokeLater(runnable);
    }
}
