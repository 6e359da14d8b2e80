/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * A CVM package is a small properties file: version, devices (comma separated device codes) and
 * one prerequisite.<device code>=<firmware part number> per device.
 */
package ricoh.rxop.rxinst;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import ricoh.rxop.rxcommon.DeviceFile;
import ricoh.rxop.rxcommon.RxopException;

public class CvmZipPackage implements CvmPackage {
    private final Properties props;

    private CvmZipPackage(Properties props) {
        this.props = props;
    }

    /** Loads the package file, or every package file of a folder. */
    public static CvmZipPackage[] Load(File file) throws CvmZipPackageException {
        try {
            return DeviceFile.readAll(file).stream().map(CvmZipPackage::new).toArray(CvmZipPackage[]::new);
        } catch (IOException | IllegalArgumentException e) {
            throw new CvmZipPackageException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    public String getVersion() {
        return props.getProperty("version", "");
    }

    public Hashtable<String, String> getPrerequisites() {
        Hashtable<String, String> result = new Hashtable<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("prerequisite.")) {
                result.put(key.substring("prerequisite.".length()), props.getProperty(key));
            }
        }
        return result;
    }

    public String getPrerequisitePartNumber(String key) throws RxopException {
        String partNumber = getPrerequisites().get(key);
        if (partNumber == null) {
            throw new RxopException("No prerequisite " + key);
        }
        return partNumber;
    }

    public boolean supportsDevice(String deviceCode) {
        return Arrays.asList(props.getProperty("devices", "").split(",")).contains(deviceCode);
    }
}
