/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The device's service program service, read from and written to the device file (see
 * DeviceFile). The ACL string goes to the device as given.
 */
package ricoh.rxop.rxsp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ricoh.rxop.rxcommon.DeviceFile;
import ricoh.rxop.rxcommon.RxopException;

public class SPManager extends DeviceFile {
    private static final String RXSP_SERVLET = "app.33817044.";

    private SPManager(String ip) throws RxopException {
        super(ip);
    }

    /** Needs the rxsp servlet installed and active on the device. */
    public static SPManager create(String ip) throws RxopException {
        SPManager manager = new SPManager(ip);
        if (manager.get(RXSP_SERVLET + "version").isEmpty()) {
            throw new RxopException("rxsp servlet is not installed on device " + ip);
        }
        if (!manager.is(RXSP_SERVLET + "active")) {
            throw new RxopException("rxsp servlet is not active on device " + ip);
        }
        return manager;
    }

    /** For devices that use the VM-less API: checks the WIM admin instead of the servlet. */
    public static SPManager create(String ip, String wimUser, String wimPassword) throws RxopException {
        SPManager manager = new SPManager(ip);
        manager.checkWimAdmin(wimUser, wimPassword);
        return manager;
    }

    public List<SPValue> getSPData(String acl, List<ServiceProgram> servicePrograms) throws RxopException {
        Hashtable<String, String> values = section("sp.");
        List<SPValue> result = new ArrayList<>();
        for (ServiceProgram sp : servicePrograms) {
            String value = values.get(sp.getName());
            result.add(new SPValue(sp, value, value == null ? unsupported(sp) : null));
        }
        return result;
    }

    public List<SPValue> setSPData(String acl, Hashtable<ServiceProgram, ByteArray> values) throws RxopException {
        Hashtable<String, String> supported = section("sp.");
        Hashtable<String, String> changes = new Hashtable<>();
        List<SPValue> result = new ArrayList<>();
        for (Map.Entry<ServiceProgram, ByteArray> entry : values.entrySet()) {
            ServiceProgram sp = entry.getKey();
            String value = entry.getValue().toString();
            boolean isSupported = supported.containsKey(sp.getName());
            if (isSupported) {
                changes.put(sp.getName(), value);
            }
            result.add(new SPValue(sp, value, isSupported ? null : unsupported(sp)));
        }
        putAll("sp.", changes);
        return result;
    }

    private RxopException unsupported(ServiceProgram sp) {
        return new RxopException("service program not supported by device " + address + ": " + sp.getName());
    }
}
