/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The device's administrator authentication settings: the adminauth.* keys of the device file.
 */
package ricoh.rxop.rxconf;

import java.io.IOException;
import java.util.Hashtable;

public class AdminAuthSettings {
    private final Configurator configurator;
    private final Hashtable<String, String> current;

    AdminAuthSettings(Configurator configurator) throws IOException {
        this.configurator = configurator;
        this.current = configurator.getSection("adminauth.");
    }

    /** The settings as read from the device; the caller may change the copy it gets. */
    public Hashtable<String, String> current() {
        return new Hashtable<>(current);
    }

    public void apply(Hashtable<String, String> settings) throws IOException {
        configurator.putSection("adminauth.", settings);
        current.putAll(settings);
    }
}
