/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * A device is the properties file <address>.properties in the folder named by the system property
 * rxop.devices (default stubs/devices). Every call reads the file afresh and every change writes
 * it back. The stand-in's own log goes to rxop.log in the work path.
 */
package ricoh.rxop.rxcommon;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class DeviceFile {
    protected static final Logger LOG = Logger.getLogger("ricoh.rxop");
    protected static String workPath = ".";
    protected final String address;
    private final File file;

    protected DeviceFile(String address) throws RxopException {
        this.address = address;
        this.file = new File(System.getProperty("rxop.devices", "stubs/devices"), address + ".properties");
        if (!file.isFile()) {
            throw new RxopException("device not reachable: " + address);
        }
    }

    public static void setWorkPath(String path) {
        workPath = path;
        LOG.removeAllAppenders();
        try {
            LOG.addAppender(new FileAppender(new PatternLayout("%d %-5p %m%n"), new File(path, "rxop.log").getPath()));
        } catch (IOException e) {
            LOG.warn("No log file in " + path, e);
        }
    }

    /** Reads the properties file, or each properties file of a folder. */
    public static List<Properties> readAll(File file) throws IOException {
        List<Properties> result = new ArrayList<>();
        for (File f : file.isDirectory() ? file.listFiles() : new File[] { file }) {
            Properties props = new Properties();
            try (Reader reader = new FileReader(f)) {
                props.load(reader);
            }
            result.add(props);
        }
        return result;
    }

    public void setLogLevel(Level level) {
        LOG.setLevel(level);
    }

    protected Properties read() throws RxopException {
        Properties props = new Properties();
        try (Reader reader = new FileReader(file)) {
            props.load(reader);
        } catch (IOException e) {
            throw new RxopException("device not reachable: " + address + " (" + e.getMessage() + ")");
        }
        return props;
    }

    protected String get(String key) throws RxopException {
        return read().getProperty(key, "");
    }

    protected boolean is(String key) throws RxopException {
        return Boolean.parseBoolean(get(key));
    }

    /** Writes each value under the key prefix + its own key; a null value removes the key. */
    protected void putAll(String prefix, Map<?, ?> values) throws RxopException {
        Properties props = read();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                props.remove(prefix + entry.getKey());
            } else {
                props.setProperty(prefix + entry.getKey(), entry.getValue().toString());
            }
        }
        try (Writer writer = new FileWriter(file)) {
            props.store(writer, null);
        } catch (IOException e) {
            throw new RxopException("device write failed: " + address + " (" + e.getMessage() + ")");
        }
        LOG.debug(address + ": changed " + prefix + values.keySet());
    }

    protected void put(String key, Object value) throws RxopException {
        putAll("", Collections.singletonMap(key, value));
    }

    /** The entries whose keys start with prefix, keyed by the rest of the key. */
    protected Hashtable<String, String> section(String prefix) throws RxopException {
        Hashtable<String, String> result = new Hashtable<>();
        Properties props = read();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.put(key.substring(prefix.length()), props.getProperty(key));
            }
        }
        return result;
    }

    protected void checkWimAdmin(String user, String password) throws RxopException {
        if (!get("wim.user").equals(user) || !get("wim.password").equals(password)) {
            throw new RxopException("authentication failed: wrong WIM admin user or password");
        }
    }
}
