/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The device's configuration service, read from and written to the device file (see DeviceFile).
 */
package ricoh.rxop.rxconf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import ricoh.rxop.rxcommon.DeviceFile;
import ricoh.rxop.rxcommon.RxopException;

public class Configurator extends DeviceFile {
    private static boolean useSSL = false;

    private Configurator(String ip) throws RxopException {
        super(ip);
    }

    public static void setUseSSL(boolean useSSL) {
        Configurator.useSSL = useSSL;
    }

    public static Configurator create(String ip, String wimUser, String wimPassword) throws RxopException {
        Configurator configurator = new Configurator(ip);
        configurator.checkWimAdmin(wimUser, wimPassword);
        if (useSSL && !configurator.is("https")) {
            throw new RxopException("https is not available on device " + ip);
        }
        return configurator;
    }

    public AdminAuthSettings getAdminAuthSettings() throws IOException {
        return new AdminAuthSettings(this);
    }

    Hashtable<String, String> getSection(String prefix) throws RxopException {
        return section(prefix);
    }

    void putSection(String prefix, Hashtable<String, String> values) throws RxopException {
        putAll(prefix, values);
    }

    public Hashtable<String, String> getConfiguration(String confId) throws RxopException {
        return section("conf." + confId + ".");
    }

    public void setConfiguration(String confId, Properties props) throws RxopException {
        putAll("conf." + confId + ".", props);
    }

    public void readFile(String confId, String fileName, OutputStream out) throws IOException {
        out.write(get("file." + confId + "." + fileName).getBytes());
    }

    public void writeFile(String confId, String fileName, File file) throws IOException {
        put("file." + confId + "." + fileName, new String(Files.readAllBytes(file.toPath())));
    }

    public Hashtable<String, String> getAPSettings() throws RxopException {
        return section("ap.");
    }

    public void setAPSettings(Properties props) throws RxopException {
        putAll("ap.", props);
    }

    public void addWebBrowserNxShortcut(Properties shortcut) throws RxopException {
        put("browser.shortcut." + shortcut.getProperty("name"), shortcut.getProperty("url"));
    }

    public void removeWebBrowserNxShortcut(Properties shortcut) throws RxopException {
        put("browser.shortcut." + shortcut.getProperty("name"), null);
    }

    public void setWebBrowserNxSettings(Properties settings) throws RxopException {
        putAll("browser.settings.", settings);
    }
}
