/*
 * Holds the application's settings as one shared bean: three working directories, a debug flag and
 * a thread limit, kept in an XML properties file at settings/settings.xml. The first getInstance
 * call builds the object. If the file is absent or empty it first writes the defaults there, then
 * points the device libraries at the log directory and reads the file back. Setters notify
 * property-change listeners under the key names below, and the log-directory setter also pushes
 * its path to four device library classes. Changes reach disk only when store() is called.
 */
package cyrevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jdesktop.application.AbstractBean;

import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxsp.SPManager;

public class Settings extends AbstractBean {

    /**
     * Relative paths, resolved against the process working directory; this class reads and writes
     * only settingsFile.
     */
    public static final File aclFile = new File("acl", "acl.dist");
    public static final File settingsFile = new File("settings", "settings.xml");
    public static final File deviceListFile = new File("device-list", "devices.lst");

    /**
     * Property keys, used both as entry names in the XML file and as property-change names.
     */
    public static final String CVM_REPO = "cvm-repo";
    public static final String RXOP_TOOLS = "rxop-tools";
    public static final String DEBUG_LOGS = "debug-logs";
    public static final String DEBUG = "debug";
    public static final String MAX_THREADS = "max-threads";

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static Settings singleton = null;

    /**
     * Defaults, kept when the file lacks a key; store() writes them out as absolute paths.
     */
    private File cvmRepoDir = new File("repository");
    private File rxopToolsDir = new File("rxop-tools");
    private File debugLogsDir = new File("debug-logs");
    private boolean debug = false;
    private int maxThreads = 5;
    
    public static Settings getInstance() {
        if (singleton == null) {
            singleton = new Settings();
        }
        return singleton;
    }

    private Settings() {
        try {
            // A missing or zero-length file is replaced with the defaults; a write failure is
            // swallowed, so construction never fails on I/O.
            if (!settingsFile.exists() || (settingsFile.length() == 0)) {
                store();
            }
        }
        catch (IOException e) {
            // do nothing
        }
        // the device libraries' work paths are set even when the settings cannot be loaded
        setDebugLogsDir(debugLogsDir);
        // Runs after setDebugLogsDir, so a stored debug-logs path makes the device libraries
        // receive setWorkPath a second time, now with the stored value.
        load();
    }

    /**
     * Keys absent from the file keep their current values. For each directory key, a stored path
     * that no longer exists falls back to the default folder name, creating it if needed. For
     * example, a stored /mnt/old/repo that is gone becomes the relative folder repository. If
     * mkdir throws SecurityException, the field keeps its previous value.
     */
    private void load() {
        if (settingsFile.exists() && (settingsFile.length() > 0)) {
            Properties props = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(Settings.settingsFile);
                // A malformed file throws an IOException here, which skips every key, so all
                // defaults stay.
                props.loadFromXML(fis);
                if (props.containsKey(Settings.CVM_REPO)) {
                    File cvmRepoDir = new File(props.get(Settings.CVM_REPO).toString());
                    if (!cvmRepoDir.exists()) {                     
                        File defaultCvmRepoDir = new File("repository");
                        if (!defaultCvmRepoDir.exists()){
                            try {
                                defaultCvmRepoDir.mkdir();
                                setCvmRepoDir(defaultCvmRepoDir);
                            } catch(SecurityException e) { }
                        } else {
                            setCvmRepoDir(defaultCvmRepoDir);
                        }
                    } else {
                        setCvmRepoDir(new File(props.getProperty(Settings.CVM_REPO)));
                    }
                }
                if (props.containsKey(Settings.RXOP_TOOLS)) {
                    File rxopToolsDir = new File(props.get(Settings.RXOP_TOOLS).toString());
                    if (!rxopToolsDir.exists()) {                     
                        File defaultRxopToolsDir = new File("rxop-tools");
                        if (!defaultRxopToolsDir.exists()){
                            try {
                                defaultRxopToolsDir.mkdir();
                                setRxopToolsDir(defaultRxopToolsDir);
                            } catch(SecurityException e) { }
                        } else {
                            setRxopToolsDir(defaultRxopToolsDir);
                        }
                    } else {
                        setRxopToolsDir(new File(props.getProperty(Settings.RXOP_TOOLS)));
                    }
                }
                if (props.containsKey(Settings.DEBUG_LOGS)) {
                    File debugLogsDir = new File(props.get(Settings.DEBUG_LOGS).toString());
                    if (!debugLogsDir.exists()) {                     
                        File defaultDebugLogsDir = new File("debug-logs");
                        if (!defaultDebugLogsDir.exists()){
                            try {
                                defaultDebugLogsDir.mkdir();
                                setDebugLogsDir(defaultDebugLogsDir);
                            } catch(SecurityException e) { }
                        } else {
                            setDebugLogsDir(defaultDebugLogsDir);
                        }
                    } else {
                        setDebugLogsDir(new File(props.getProperty(Settings.DEBUG_LOGS)));
                    }
                }
                if (props.containsKey(Settings.DEBUG)) {
                    // Boolean parses case-insensitively: only the text true gives true, and any
                    // other text gives false.
                    setDebug(new Boolean(props.getProperty(Settings.DEBUG)));
                }
                if (props.containsKey(Settings.MAX_THREADS)) {
                    // Non-numeric text throws NumberFormatException, caught below; since this is
                    // the last key read, all earlier values have already been applied.
                    setMaxThreads(new Integer(props.getProperty(Settings.MAX_THREADS)));
                }
            }
            catch (IOException | NumberFormatException e) {
                // do nothing
            }
            finally {
                // Close errors are ignored because the values have already been read.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) { }
                }
            }
        }
    }

    /**
     * Snapshots the current values through the getters and overwrites the whole file. Errors on
     * open or write propagate to the caller, while a failure on close is swallowed.
     */
    public void store() throws IOException {
        Properties props = new Properties();
        props.put(Settings.CVM_REPO, getCvmRepoDir().getAbsolutePath());
        props.put(Settings.RXOP_TOOLS, getRxopToolsDir().getAbsolutePath());
        props.put(Settings.DEBUG_LOGS, getDebugLogsDir().getAbsolutePath());
        props.put(Settings.DEBUG, new Boolean(isDebug()).toString());
        props.put(Settings.MAX_THREADS, Integer.toString(getMaxThreads()));
        FileOutputStream fos = null;
        try {
            if (!settingsFile.exists()) {
                // Creates the settings folder on first save; if it cannot be created, opening the
                // stream below throws FileNotFoundException to the caller.
                settingsFile.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(settingsFile);
            props.storeToXML(fos, "Application settings");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { }
            }
        }
    }

    public File getCvmRepoDir() {
        synchronized (this) {
            return cvmRepoDir;
        }
    }

    /**
     * Swaps the field under the object's lock and notifies listeners after releasing it, so
     * listener code never runs while the lock is held.
     */
    public void setCvmRepoDir(File cvmRepoDir) {
        Object oldValue = null;
        synchronized (this) {
            oldValue = this.cvmRepoDir;
            this.cvmRepoDir = cvmRepoDir;
        }
        firePropertyChange(Settings.CVM_REPO, oldValue, this.cvmRepoDir);
    }

    public File getRxopToolsDir() {
        synchronized (this) {
            return rxopToolsDir;
        }
    }

    public void setRxopToolsDir(File rxopToolsDir) {
        Object oldValue = null;
        synchronized (this) {
            oldValue = this.rxopToolsDir;
            this.rxopToolsDir = rxopToolsDir;
        }
        firePropertyChange(Settings.RXOP_TOOLS, oldValue, this.rxopToolsDir);
    }

    public File getDebugLogsDir() {
        synchronized (this) {
             return debugLogsDir;
        }
    }

    public void setDebugLogsDir(File debugLogsDir) {
        Object oldValue = null;
        synchronized (this) {
            oldValue = this.debugLogsDir;
            this.debugLogsDir = debugLogsDir;
        }
        firePropertyChange(Settings.DEBUG_LOGS, oldValue, this.debugLogsDir);
        // The work path comes from the argument, so the four device library classes get the
        // directory even when old and new values are equal and no change event is fired.
        RicohJavaDevice.setWorkPath(debugLogsDir.toString());
        Configurator.setWorkPath(debugLogsDir.toString());
        RicohFwDevice.setWorkPath(debugLogsDir.toString());
        SPManager.setWorkPath(debugLogsDir.toString());        
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        // Boxes the old value so it can be passed as an Object to the property-change call.
        Object oldValue = this.debug;
        this.debug = debug;
        firePropertyChange(Settings.DEBUG, oldValue, this.debug);
    }
    
    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        Object oldValue = this.maxThreads;
        this.maxThreads = maxThreads;
        firePropertyChange(Settings.MAX_THREADS, oldValue, this.maxThreads);
    }
}
