/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * An application zip: a zip file holding an app.properties entry with productId, version and name.
 */
package ricoh.rxop.rxinst;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppZipFile {
    private final File file;
    private final Properties props = new Properties();

    private AppZipFile(File file) {
        this.file = file;
    }

    public static AppZipFile[] Load(File file) throws AppZipFileException {
        AppZipFile app = new AppZipFile(file);
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("app.properties");
            if (entry == null) {
                throw new AppZipFileException("No app.properties in " + file);
            }
            app.props.load(zip.getInputStream(entry));
        } catch (IOException e) {
            throw new AppZipFileException("Not an application zip: " + file + " (" + e.getMessage() + ")");
        }
        if (app.getProductID().isEmpty()) {
            throw new AppZipFileException("No productId in " + file);
        }
        return new AppZipFile[] { app };
    }

    public String getProductID() {
        return props.getProperty("productId", "");
    }

    public String getVersion() {
        return props.getProperty("version", "");
    }

    public String getName() {
        return props.getProperty("name", "");
    }

    public String getFileName() {
        return file.getName();
    }
}
