/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The device's firmware service, read from and written to the device file (see DeviceFile).
 */
package ricoh.rxop.rxfw;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ricoh.rxop.rxcommon.DeviceFile;
import ricoh.rxop.rxcommon.RxopException;

public class RicohFwDevice extends DeviceFile {
    private static int nextProtocol = 0;
    private final int protocol;

    private RicohFwDevice(String ip) throws RxopException {
        super(ip);
        this.protocol = nextProtocol;
    }

    public static void setProtocol(int protocol) {
        nextProtocol = protocol;
    }

    public static RicohFwDevice CreateDevice(String ip, String wimPassword) throws RxopException {
        RicohFwDevice device = new RicohFwDevice(ip);
        if (!device.get("wim.password").equals(wimPassword)) {
            throw new RxopException("authentication failed: wrong WIM admin password");
        }
        return device;
    }

    public int getProtocol() {
        return protocol;
    }

    public RicohDeviceFirmware[] getFirmwareInfo() throws FirmwareDeviceException {
        List<RicohDeviceFirmware> result = new ArrayList<>();
        try {
            for (Map.Entry<String, String> entry : section("firmware.").entrySet()) {
                String[] value = entry.getValue().split(",", 2);
                result.add(new RicohDeviceFirmware(entry.getKey(), value[0], value.length > 1 ? value[1] : ""));
            }
        } catch (RxopException e) {
            throw new FirmwareDeviceException(e.getMessage());
        }
        return result.toArray(new RicohDeviceFirmware[0]);
    }

    public void updateFirmware(FirmwareFile firmware) throws FirmwareDeviceException {
        try {
            put("firmware." + firmware.getModuleName(), firmware.getPartNumber() + "," + firmware.getVersion());
        } catch (RxopException e) {
            throw new FirmwareDeviceException(e.getMessage());
        }
    }
}
