/*
 * Stand-in for the device maker's RXOP library, not the library itself: see stubs/README.
 * A firmware file is a small properties file: module, partNumber and version.
 */
package ricoh.rxop.rxfw;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FirmwareFile {
    private final Properties props = new Properties();

    /** Loads the firmware file, or every firmware file of a folder. */
    public static FirmwareFile[] Load(File file) throws FirmwareFileException {
        List<FirmwareFile> result = new ArrayList<>();
        for (File f : file.isDirectory() ? file.listFiles() : new File[] { file }) {
            FirmwareFile firmware = new FirmwareFile();
            try (Reader reader = new FileReader(f)) {
                firmware.props.load(reader);
            } catch (IOException | IllegalArgumentException e) {
                throw new FirmwareFileException("Cannot read " + f + ": " + e.getMessage());
            }
            result.add(firmware);
        }
        return result.toArray(new FirmwareFile[0]);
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
