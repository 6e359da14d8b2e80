/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * One firmware module of a device: the device file's firmware.<module>=<part number>,<version>.
 */
package ricoh.rxop.rxfw;

public class RicohDeviceFirmware {
    private final String moduleName;
    private final String partNumber;
    private final String version;

    RicohDeviceFirmware(String moduleName, String partNumber, String version) {
        this.moduleName = moduleName;
        this.partNumber = partNumber;
        this.version = version;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void print(StringBuffer buffer) {
        buffer.append(moduleName).append(": ").append(partNumber).append(" ").append(version).append("\n");
    }
}
