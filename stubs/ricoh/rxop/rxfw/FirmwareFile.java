/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * A firmware file is a small properties file: module, partNumber and version.
 */
package ricoh.rxop.rxfw;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import ricoh.rxop.rxcommon.DeviceFile;

public class FirmwareFile {
    private final Properties props;

    private FirmwareFile(Properties props) {
        this.props = props;
    }

    /** Loads the firmware file, or every firmware file of a folder. */
    public static FirmwareFile[] Load(File file) throws FirmwareFileException {
        try {
            return DeviceFile.readAll(file).stream().map(FirmwareFile::new).toArray(FirmwareFile[]::new);
        } catch (IOException | IllegalArgumentException e) {
            throw new FirmwareFileException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    public String getModuleName() {
        return props.getProperty("module", "");
    }

    public String getPartNumber() {
        return props.getProperty("partNumber", "");
    }

    public String getVersion() {
        return props.getProperty("version", "");
    }
}
