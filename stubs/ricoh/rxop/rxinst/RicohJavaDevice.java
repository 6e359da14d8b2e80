/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The device's Java platform, read from and written to the device file (see DeviceFile).
 */
package ricoh.rxop.rxinst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.DeviceFile;
import ricoh.rxop.rxcommon.RxopException;

public class RicohJavaDevice extends DeviceFile {
    private static boolean useHttps = false;
    private static boolean allowHttpFallBack = false;
    private RetryHandler retryHandler;
    private boolean allowDeviceLock = false;
    private boolean rebootBoth = false;

    private RicohJavaDevice(String ip, RetryHandler retryHandler) throws RxopException {
        super(ip);
        this.retryHandler = retryHandler;
    }

    public static void setUseHttps(boolean useHttps) {
        RicohJavaDevice.useHttps = useHttps;
    }

    public static void setAllowHttpFallBack(boolean allowHttpFallBack) {
        RicohJavaDevice.allowHttpFallBack = allowHttpFallBack;
    }

    /** Opens the device; the retry handler and the log level may be null. */
    public static RicohJavaDevice CreateDevice(String ip, String password, String wimUser, String wimPassword,
            RetryHandler retryHandler, Level logLevel) throws RxopException {
        RicohJavaDevice device = new RicohJavaDevice(ip, retryHandler);
        if (!device.read().getProperty("password", "ricoh").equals(password)) {
            throw new RxopException("authentication failed: wrong remote install password");
        }
        device.checkWimAdmin(wimUser, wimPassword);
        if (useHttps && !device.is("https")) {
            if (!allowHttpFallBack) {
                throw new RxopException("https is not available on device " + ip);
            }
            LOG.info(ip + ": no https, falling back to http");
        }
        if (logLevel != null) {
            device.setLogLevel(logLevel);
        }
        return device;
    }

    public static String getVersion() {
        return "stub 1.0";
    }

    /** Fetches the device-support file from the URL of the system property rxop.support.url. */
    public static void updateDeviceSupport() throws RxopException {
        String url = System.getProperty("rxop.support.url");
        if (url == null) {
            throw new RxopException("no device support URL (rxop.support.url) set");
        }
        try {
            URL source = new URL(url);
            if (!"file".equals(source.getProtocol()) && !InetAddress.getByName(source.getHost()).isLoopbackAddress()) {
                throw new IOException("the URL is neither file: nor loopback: " + url);
            }
            try (InputStream in = source.openStream()) {
                Files.copy(in, new File(workPath, "device-support.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new RxopException("device support download failed: " + e);
        }
    }

    public String getIP() {
        return address;
    }

    public String getPnp() throws RxopException {
        return get("pnp");
    }

    public String getEXPDeviceName() throws RxopException {
        return get("exp.device.name");
    }

    public String getDeviceCode() throws RxopException {
        return get("device.code");
    }

    public String getPanelType() throws RxopException {
        return get("panel.type");
    }

    public String getDeviceType() throws RxopException {
        return get("device.type");
    }

    public String getCVMversion() throws RxopException {
        return get("cvm.version");
    }

    public String getCVMCustomCode() throws RxopException {
        return get("cvm.custom.code");
    }

    public String getSerialNumber() throws RxopException {
        return get("serial");
    }

    public boolean usingSmartPanel() throws RxopException {
        return is("smart.panel");
    }

    public boolean isUseVMlessApi() throws RxopException {
        return is("vmless");
    }

    public String getHeapSizeMax() throws RxopException {
        return get("heap.max");
    }

    public String getHeapSizeSet() throws RxopException {
        return get("heap.set");
    }

    public String getHeapSizeMin() throws RxopException {
        return get("heap.min");
    }

    public String getHeapSizeDefault() throws RxopException {
        return get("heap.default");
    }

    public String getStackSizeSet() throws RxopException {
        return get("stack.set");
    }

    public String getStackSizeMax() throws RxopException {
        return get("stack.max");
    }

    public String getStackSizeMin() throws RxopException {
        return get("stack.min");
    }

    public String getStackSizeDefault() throws RxopException {
        return get("stack.default");
    }

    public String getHeapSizeFree() throws RxopException {
        return get("heap.free");
    }

    public String getHeapSizeTotal() throws RxopException {
        return get("heap.total");
    }

    public String getVmSizeFree() throws RxopException {
        return get("vm.free");
    }

    public String getVmSizeTotal() throws RxopException {
        return get("vm.total");
    }

    public void updateMemorySettings(String heapSize, String stackSize) throws RxopException {
        putAll("", Map.of("heap.set", heapSize, "stack.set", stackSize));
    }

    /** Records the application on the device, inactive. */
    public void install(AppZipFile app) throws RxopException {
        String prefix = "app." + app.getProductID() + ".";
        putAll(prefix, Map.of("version", app.getVersion(), "name", app.getName(), "active", "false"));
    }

    public RicohJavaDeviceApp[] getAppInfo() throws RxopException {
        Properties props = read();
        List<RicohJavaDeviceApp> apps = new ArrayList<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("app.") && key.endsWith(".version")) {
                String pid = key.substring(4, key.length() - 8);
                apps.add(new RicohJavaDeviceApp(pid, props.getProperty(key),
                        Boolean.parseBoolean(props.getProperty("app." + pid + ".active"))));
            }
        }
        return apps.toArray(new RicohJavaDeviceApp[0]);
    }

    public void startApplication(String productID) throws RxopException {
        if (get("app." + productID + ".version").isEmpty()) {
            throw new RxopException("application not installed: " + productID);
        }
        put("app." + productID + ".active", "true");
    }

    public RetryHandler getCommunicationRetryHandler() {
        return retryHandler;
    }

    public void setCommunicationRetryHandler(RetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    public void reboot() throws RxopException {
        LOG.info(address + ": reboot" + (rebootBoth ? " (both)" : "") + (allowDeviceLock ? " (device lock allowed)" : ""));
        put("reboots", Integer.parseInt("0" + get("reboots")) + 1);
    }

    public void setRebootBoth(boolean rebootBoth) {
        this.rebootBoth = rebootBoth;
    }

    public void setAllowDeviceLock(Boolean allowDeviceLock) {
        this.allowDeviceLock = allowDeviceLock;
    }

    public void changePassword(String password) throws RxopException {
        put("password", password);
    }

    public RicohJavaDeviceWebServiceState getWebServiceHttp() throws RxopException {
        return is("webservice.http") ? RicohJavaDeviceWebServiceState.ACTIVE : RicohJavaDeviceWebServiceState.INACTIVE;
    }

    public RicohJavaDeviceWebServiceState getWebServiceHttps() throws RxopException {
        return is("webservice.https") ? RicohJavaDeviceWebServiceState.ACTIVE : RicohJavaDeviceWebServiceState.INACTIVE;
    }

    public void updateWebServiceSettings(boolean http, boolean https) throws RxopException {
        putAll("webservice.", Map.of("http", http, "https", https));
    }

    public void setExtendedFeatureFunctions(Properties features) throws RxopException {
        putAll("feature.", features);
    }

    public void updateCVM(CvmPackage cvm) throws RxopException {
        put("cvm.version", cvm.getVersion());
    }
}
