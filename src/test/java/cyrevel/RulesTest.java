/*
 * Checks the rules that the cyrevel jobs rely on, one rule set per test: reading device list
 * files, ordering device addresses, SDK/J service program values, packing application folders into
 * zips, and the refusals of the command tabs. Each test builds its input in fresh temporary files
 * or new tab objects, so no test depends on another or on the order they run in. JobsTest.find
 * picks the first Swing component of a given type that matches a predicate inside a tab, and the
 * tests drive the tabs only through those components.
 */
package cyrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import cyrevel.application.ApplicationCommandTab;
import cyrevel.application.InstallableZip;
import cyrevel.configuration.SDKJConfigurationBuilder;
import cyrevel.configuration.SPCommandTab;

import ricoh.rxop.rxsp.ServiceProgram;

/**
 * The rules that the jobs rest on: device list files, address ordering, the SDK/J service
 * programs, the packing of application folders and the refusals of the command tabs.
 */
public class RulesTest {

    @Test
    public void deviceListLoadTakesDefaultsForTokensAndUnknownProtocols() throws Exception {
        // The ".csv" suffix matters: the same kind of content in a ".txt" file below is expected
        // to load as an empty list.
        File csv = Files.createTempFile("devices", ".csv").toFile();
        // One header row and one device row: the password and WIM user columns hold the default
        // token, the WIM password is literal, and the protocol column holds an unknown value.
        Files.write(csv.toPath(), "IP,Password,userwim,pwdwim,https\nd1,<default-token>,<default-token>,pw,bogus\n".getBytes());
        DeviceContext device = DeviceContext.load(csv).get(0);
        // The test expects the default token to mean "ricoh" for the password and "admin" for the
        // WIM user, an unknown protocol to fall back to http, and a missing name column to give
        // "".
        assertTrue(device.checkPwd("ricoh"));
        assertEquals("admin", device.getUsrwim());
        assertEquals("pw", device.getPwdwim());
        assertEquals(DeviceContext.Protocol.http, device.getProtocol());
        assertEquals("", device.getDeviceName());

        File other = Files.createTempFile("devices", ".txt").toFile();
        Files.write(other.toPath(), "IP\nd1\n".getBytes());
        assertEquals(Collections.emptyList(), DeviceContext.load(other));
    }

    @Test
    public void addressesSortByNumericSectionsWithDashFirst() {
        StringComparator comparator = new StringComparator();
        assertTrue(comparator.compare("-", "1.1.1.1") < 0);
        assertTrue(comparator.compare("1.1.1.1", "-") > 0);
        assertTrue(comparator.compare("10.0.0.9", "10.0.0.10") < 0);
        assertTrue(comparator.compare("printer-b.office", "printer-a.office") > 0);
        assertEquals(0, comparator.compare("10.0.0.1", "10.0.0.1"));

        // The other fields are left null because compareTo is expected to need only the address.
        DeviceContext device = new DeviceContext("10.0.0.1", null, null, null, null, "");
        assertTrue(device.compareTo(new DeviceContext("10.0.0.2", null, null, null, null, "")) < 0);
        // No result is asserted here; these calls must only return without throwing, for an
        // address with five sections and for a host name.
        device.compareTo(new DeviceContext("10.0.0.1.5", null, null, null, null, ""));
        device.compareTo(new DeviceContext("printer.office", null, null, null, null, ""));
    }

    @Test
    public void sdkjWithoutCopyOrScanControlTurnsTheirChargeUnitsOff() {
        Map<ServiceProgram, String> config = new SDKJConfigurationBuilder().withCopyControl(false)
                .withScanControl(false).build();
        assertEquals("0", config.get(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__COPY));
        assertEquals("0", config.get(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__DOCUMENT_SERVER));
        assertEquals("0", config.get(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__SCANNER));
        // Fax is expected to keep its charge unit on, because it is not tied to copy or scan
        // control.
        assertEquals("1", config.get(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__FAX));
    }

    @Test
    public void installableZipPacksSubfoldersAndLeavesOutHiddenAndIgnoredFiles() throws Exception {
        File folder = Files.createTempDirectory("app").toFile();
        new File(folder, "lib").mkdir();
        Files.write(new File(folder, "lib/a.jar").toPath(), "a".getBytes());
        Files.write(new File(folder, "lib/b.jar").toPath(), "b".getBytes());
        Files.write(new File(folder, ".hidden").toPath(), "h".getBytes());
        // The ignore file lists "/lib/b.jar", so b.jar must be left out even though it sits next
        // to a.jar.
        Files.write(new File(folder, "remote-operation-client.ignore").toPath(), "/lib/b.jar\n".getBytes());
        try (ZipFile zip = new ZipFile(InstallableZip.create(folder))) {
            // The entries are sorted before comparing because the test does not fix their order in
            // the zip; the ignore file and the hidden file must not appear either.
            assertEquals(List.of("lib/", "lib/a.jar"), zip.stream().map(e -> e.getName()).sorted().toList());
        }
        try {
            InstallableZip.create(new File(folder, "lib/a.jar"));
            fail("a file was packed");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().endsWith("is not a directory"));
        }
    }

    @Test
    public void tabsRefuseMissingCommandsAndApplications() throws Exception {
        assertRefused(new SPCommandTab(), "No command selected.");
        ApplicationCommandTab tab = new ApplicationCommandTab();
        assertRefused(tab, "No command selected.");
        // Selecting the first command moves the check on to the application path.
        JobsTest.find(tab, JList.class, l -> true).setSelectedIndex(0);
        assertRefused(tab, "No application specified.");
        JTextField path = JobsTest.find(tab, JTextField.class, f -> true);
        // The file has a ".zip" name but is empty, so it is not an application zip; the expected
        // message uses the absolute path even though the field holds getPath.
        File notAZip = Files.createTempFile("app", ".zip").toFile();
        path.setText(notAZip.getPath());
        assertRefused(tab, "Not an application zip file: " + notAZip.getAbsolutePath());

        ConfigurationCommandTab configuration = new ConfigurationCommandTab();
        JobsTest.find(configuration, JList.class, l -> true).setSelectedValue("Read Conf", false);
        JobsTest.find(configuration, JTextField.class, f -> "confidJTextField1".equals(f.getName())).setText("conf");
        JobsTest.find(configuration, JTextField.class, f -> "conffileJTextField1".equals(f.getName()))
                .setText(new File(notAZip.getParentFile(), "new-conf.txt").getPath());
        configuration.getCommandTaskGenerator();
    }

    @Test
    public void commandListsTakeAnEmptySelection() {
        for (CommandTab tab : new CommandTab[] { new SPCommandTab(), new ApplicationCommandTab(), new DeviceCommandTab(),
                new FirmwareCommandTab(), new ConfigurationCommandTab(), new BrowserCommandTab() }) {
            JList<?> commands = JobsTest.find(tab, JList.class, l -> true);
            // Selecting and then clearing the list checks that each tab's selection handling copes
            // with an empty selection without throwing.
            commands.setSelectedIndex(0);
            commands.clearSelection();
        }
    }

    /**
     * Only an IllegalArgumentException counts as a refusal; any other exception escapes and errors
     * the test instead of failing it.
     */
    private static void assertRefused(CommandTab tab, String message) {
        try {
            tab.getCommandTaskGenerator();
            fail("no refusal");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
