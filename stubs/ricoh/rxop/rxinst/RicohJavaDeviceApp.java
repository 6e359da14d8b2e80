/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * An application recorded on a device.
 */
package ricoh.rxop.rxinst;

public class RicohJavaDeviceApp {
    private final String productID;
    private final String version;
    private final boolean active;

    RicohJavaDeviceApp(String productID, String version, boolean active) {
        this.productID = productID;
        this.version = version;
        this.active = active;
    }

    public String getProductID() {
        return productID;
    }

    public String getVersion() {
        return version;
    }

    public boolean isActive() {
        return active;
    }
}
