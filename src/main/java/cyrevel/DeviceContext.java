package cyrevel;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.jdesktop.application.AbstractBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ricoh.rxop.rxcommon.Base64Utils;
import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.AppZipFileException;
import ricoh.rxop.rxinst.RetryHandler;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;
import ricoh.rxop.rxsp.SPManager;

/**
 * Class used to store device's info such as ip, password, status, and devices
 * (Ricoh Java Devices, Configurator, firmware device and SP manager). Its main
 * purpose is to store devices params and cache the device instances.
 *
 * The status member field to store the current device status and report
 * it back to the user.
 */
public class DeviceContext extends AbstractBean implements PropertyChangeListener, Comparable<DeviceContext>
{

    public static enum Protocol {

        http, https, mixed;
    }
    private static final Logger logger = LoggerFactory.getLogger(DeviceContext.class);
    private static final int NUM_RETRIES = 1;
    private static final int RETRY_SLEEP_MILLIS = 60_000;
    private static final String DEFAULT_TOKEN = "<default-token>";
    private final String rxconfServletProductID = "33817035";
    private final String rxspServletProductID = "33817044";
    private String ip;
    private String password = "ricoh";
    private String usrwim = "admin";
    private String pwdwim = "";
    private String deviceName = "";
    private Protocol protocol = Protocol.http;
    private Protocol currentProtocol = Protocol.http;
    private Protocol currentConfiguratorProtocol = Protocol.http;
    private String model = "-";
    private String code = "-";
    private String display = "-";
    private String type = "-";
    private String serial = "-";
    private String sdkjVer = "-";
    private String status = "";
    private int operationProgress = 0;
    private int estimatedCmdTime = 0;
    private CommandTab cmdTab = null;
    private Object ricohDevice = null;
    private RicohJavaDevice rDevice = null;
    private Configurator configurator = null;
    private RicohFwDevice rfwDevice = null;
    private SPManager spManager = null;
    private Exception initException = null;
    private final Settings settings = Settings.getInstance();
    private File debugLogsDir;
    private File currentRicohJavaDeviceDebugLogsDir = new File("debug-logs");
    private File currentRicohFwDeviceDebugLogsDir = new File("debug-logs");
    private File currentConfiguratorDebugLogsDir = new File("debug-logs");
    private File currentSPManagerDebugLogsDir = new File("debug-logs");
    private boolean debug;
    private int halt;
    private Future<?> cmdOp;

    /**
     * Constructor.
     *
     * @param ip - the device's IP address.
     * @param password - the device's password - clear text, do not use Base64
     * here.
     * @param usrwim - the device's UsrWim.
     * @param pwdwim - the device's PwdWim - clear text, do not use Base64
     * @param protocol - the protocol to be used for this device
     * @param deviceName - the device name
     * @throws IllegalArgumentException
     */
    public DeviceContext(String ip, String password, String usrwim, String pwdwim, Protocol protocol, String deviceName) throws IllegalArgumentException
    {
        if (ip == null || "".equals(ip))
        {
            throw new IllegalArgumentException("ip may not be null or empty.");
        }
        this.ip = ip;

        if (password != null)
        {
            this.password = password;
        }
        if (usrwim != null && !"".equals(usrwim))
        {
            this.usrwim = usrwim;
        }
        if (pwdwim != null)
        {
            this.pwdwim = pwdwim;
        }

        if (protocol != null)
        {
            this.protocol = protocol;
        }

        if (deviceName != null)
        {
            this.deviceName = deviceName.trim();
        }

        debugLogsDir = settings.getDebugLogsDir();
        debug = settings.isDebug();
        settings.addPropertyChangeListener(this);
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        String oldValue = this.deviceName;
        this.deviceName = Utilities.trimToEmpty(deviceName);
        firePropertyChange("deviceName", oldValue, this.deviceName);
    }

    /**
     * Storing device list into a CSV file, using OpenCSV library.
     * <p>
     * Saved fields are: <br>
     * <ul>
     * <li>headers: IP, Password, userwim, pwdwim, https, Device Name (SmartSDK)
     * <li>ip (String)
     * <li>password (Base64 encoded)
     * <li>usrwim (String)
     * <li>pwdwim (Base64 encoded)
     * <li>protocol (choice between http, https, mixed)
     * <li>device name (String, could be empty)
     *
     * </ul>
     * </p>
     *
     * @param storeFile - the file to store device list into.
     * @param devices - the devices to store.
     * @throws java.io.IOException - could not write csv file.
     */
    static void store(File storeFile, List<DeviceContext> devices) throws IOException
    {
        try (CSVWriter csvWriter = new CSVWriter(new FileWriter(storeFile), ',', '"');)
        {
            //add headers
            String headers[] = new String[]
            {
                "IP", "Password", "userwim", "pwdwim", "https", "Device Name (SmartSDK)"
            };
            csvWriter.writeNext(headers);
            //write values
            String deviceInfo[] = new String[headers.length];
            for (DeviceContext device : devices)
            {
                deviceInfo[0] = device.getIp();
                deviceInfo[1] = Base64Utils.encode(device.password.getBytes());
                deviceInfo[2] = device.getUsrwim();
                deviceInfo[3] = Base64Utils.encode(device.pwdwim.getBytes());
                if (device.getProtocol() == Protocol.http)
                {
                    deviceInfo[4] = Protocol.http.name();
                }
                else if (device.getProtocol() == Protocol.https)
                {
                    deviceInfo[4] = Protocol.https.name();
                }
                else if (device.getProtocol() == Protocol.mixed)
                {
                    deviceInfo[4] = Protocol.mixed.name();
                }
                deviceInfo[5] = device.deviceName;
                csvWriter.writeNext(deviceInfo);
            }
            csvWriter.flush();
        }
    }

    /**
     * Loading device list from a csv or lst file.
     * <p>
     * The file format is chosen by the file extension: <br>
     * <ul>
     * <li>csv file: clear text passwords, "&lt;default-token&gt;" for default values
     * <li>lst file: Base64 encoded passwords
     * </ul>
     * </p>
     *
     * @param srcFile the file to load the device list from. The file name
     * determines the file format; both use "," as separator.
     * @return the list of device contexts (can be empty, but is not null).
     * @throws IOException if the file could not be found or could not be read.
     */
    static List<DeviceContext> load(File srcFile) throws IOException
    {
        List<DeviceContext> result = null;
        if (srcFile.getName().endsWith(".csv"))
        {
            result = loadFileCsv(srcFile);
        }
        else if (srcFile.getName().endsWith(".lst"))
        {
            result = loadFileLst(srcFile);
        }
        return result == null ? new ArrayList<>(0) : result;
    }

    private static List<DeviceContext> loadFileCsv(File csvFile) throws IOException
    {
        List<DeviceContext> devices = new ArrayList<>();
        try (CSVReader csvReader = new CSVReader(new FileReader(csvFile), ',', '"');)
        {
            //skip header
            csvReader.readNext();
            String[] line = csvReader.readNext();
            String ip;
            String pwd;
            String usrwim;
            String pwdwim;
            Protocol protocol;
            String deviceName;
            while (line != null)
            {
                ip = line[0];
                pwd = line[1].equals(DEFAULT_TOKEN) ? null : line[1];
                usrwim = line[2].equals(DEFAULT_TOKEN) ? null : line[2];
                pwdwim = line[3].equals(DEFAULT_TOKEN) ? null : line[3];
                protocol = null;
                try
                {
                    protocol = Protocol.valueOf(line[4]);
                } catch (Exception e)
                {
                }
                deviceName = "";
                if (line.length > 5)
                {
                    deviceName = line[5];
                }
                try
                {
                    devices.add(new DeviceContext(ip, pwd, usrwim, pwdwim, protocol, deviceName));
                } catch (Exception e)
                {
                }
                line = csvReader.readNext();
            }
        }
        return devices;

    }

    private static List<DeviceContext> loadFileLst(File lstFile) throws IOException
    {
        List<DeviceContext> devices = new ArrayList<>();
        try (CSVReader csvReader = new CSVReader(new FileReader(lstFile), ',', '"');)
        {
            //skip header
            csvReader.readNext();
            String[] line = csvReader.readNext();
            String ip;
            String pwd;
            String usrwim;
            String pwdwim;
            Protocol protocol;
            String deviceName;
            while (line != null)
            {
                ip = line[0];
                pwd = new String(Base64Utils.decode(line[1]));
                usrwim = line[2];
                pwdwim = new String(Base64Utils.decode(line[3]));
                protocol = Protocol.valueOf(line[4]);
                // If a line has less than 5 columns, throws an exception when decoding it
                deviceName = "";
                if (line.length > 5)
                {
                    deviceName = line[5];
                }
                try
                {
                    devices.add(new DeviceContext(ip, pwd, usrwim, pwdwim, protocol, deviceName));
                } catch (Exception e)
                {
                }
                line = csvReader.readNext();
            }
        }
        return devices;
    }

    boolean checkPwd(String pwd)
    {
        return password.equals(pwd);
    }

    /**
     * Creates the Ricoh Java Device, but does not re-create Configurator if
     * already created.
     *
     * @throws Exception
     */
    private void init() throws Exception
    {
        init(false);
    }

    /**
     * Creates the Ricoh Java Device, but does not re-create Configurator if
     * already created.
     *
     * @param force if true, the Ricoh Java Device is re-created
     * @throws Exception
     */
    void init(boolean force) throws Exception
    {
        getrDevice(force);
    }

    /**
     * Creates the device Java obj. Called from some of the initialization
     * methods.
     *
     * @throws java.lang.Exception
     */
    public RicohJavaDevice getrDevice() throws Exception
    {
        return getrDevice(false);
    }

    private RicohJavaDevice getrDevice(boolean force) throws Exception
    {
        //reinitialize if the protocol or the debug logs directory changed
        if (currentProtocol != protocol)
        {
            synchronized (this)
            {
                currentProtocol = protocol;
                force = true;
            }
        }

        if (currentRicohJavaDeviceDebugLogsDir != debugLogsDir)
        {
            synchronized (debugLogsDir)
            {
                currentRicohJavaDeviceDebugLogsDir = debugLogsDir;
                force = true;
            }
        }

        if (force)
        {
            initException = null;
            rDevice = null;
            setModel("-");
            setCode("-");
            setDisplay("-");
            setType("-");
            setSdkjVer("-");
            setSerial("-");
        }

        if (initException != null)
        {
            throw initException;
        }
        if (rDevice == null)
        {
            logger.debug("Initializing device {}", ip);
            try
            {
                synchronized (RicohJavaDevice.class)
                {
                    if (currentProtocol == Protocol.http)
                    {
                        RicohJavaDevice.setUseHttps(false);
                    }
                    else if (currentProtocol == Protocol.https)
                    {
                        RicohJavaDevice.setUseHttps(true);
                        RicohJavaDevice.setAllowHttpFallBack(false);
                    }
                    else if (currentProtocol == Protocol.mixed)
                    {
                        RicohJavaDevice.setUseHttps(true);
                        RicohJavaDevice.setAllowHttpFallBack(true);
                    }
                    rDevice = RicohJavaDevice.CreateDevice(ip, password, usrwim, pwdwim, null, null);
                }
                if (debug)
                {
                    rDevice.setLogLevel(Level.DEBUG);
                }
                setDisplayInfo();
                logger.debug("Device initialized");
            } catch (Exception e)
            {
                setStatusInitError();
                initException = e;
                throw e;
            }
        }
        return rDevice;
    }

    /**
     * Creates the Configurator, initializing the Ricoh Java Device first.
     *
     * @param servletRequired if true then offline install rxconf servlet and
     * start it. if false, then just create
     * @return the Configurator of this device
     * @throws java.lang.Exception
     */
    public Configurator getConfigurator(boolean servletRequired) throws Exception
    {
        logger.debug("Getting configurator");
        if (initException != null)
        {
            throw initException;
        }

        //Configurator required Ricoh Java Device installed
        init();

        if (servletRequired)
        {
            installApp(getRxconfServletApplicationZip(), false);
            startApp(rxconfServletProductID);
        }

        //reinitialize if the protocol or the debug logs directory changed
        if (currentConfiguratorProtocol != protocol)
        {
            synchronized (this)
            {
                currentConfiguratorProtocol = protocol;
                //reinitialize if config
                configurator = null;
            }
        }
        if (currentConfiguratorDebugLogsDir != debugLogsDir)
        {
            synchronized (debugLogsDir)
            {
                currentConfiguratorDebugLogsDir = debugLogsDir;
                //reinitialize if config
                configurator = null;
            }
        }
        if (configurator == null)
        {
            synchronized (Configurator.class)
            {
                //explicitly choose SSL or not, do not rely on default value
                if (currentProtocol == Protocol.https)
                {
                    Configurator.setUseSSL(true);
                }
                else
                {
                    Configurator.setUseSSL(false);
                }
                logger.debug("Creating Configurator");
                configurator = Configurator.create(ip, usrwim, pwdwim);
                logger.debug("Configurator created");
            }

            if (debug)
            {
                configurator.setLogLevel(Level.DEBUG);
            }

        }
        return configurator;
    }

    RicohFwDevice getrfwDevice(int protocol) throws Exception
    {

        if (initException != null)
        {
            throw initException;
        }

        //RicohFwDevice requires the Ricoh Java Device to be initialized
        init();

        if (rfwDevice != null && protocol != rfwDevice.getProtocol())
        {
            rfwDevice = null;
        }

        //reinitialize only if debug directory changed
        if (currentRicohFwDeviceDebugLogsDir != debugLogsDir)
        {
            synchronized (debugLogsDir)
            {
                currentRicohFwDeviceDebugLogsDir = debugLogsDir;
                //reinitialize if config
                rfwDevice = null;
            }
        }
        if (rfwDevice == null)
        {
            synchronized (RicohFwDevice.class)
            {
                RicohFwDevice.setProtocol(protocol);
                rfwDevice = RicohFwDevice.CreateDevice(ip, pwdwim);
            }
            if (debug)
            {
                rfwDevice.setLogLevel(Level.DEBUG);
            }
        }
        return rfwDevice;
    }

    public SPManager getSpManager(boolean servletRequired) throws Exception
    {
        logger.debug("Getting SP manager");
        if (initException != null)
        {
            throw initException;
        }

        //SP Manager servlet is required... hence, Device Java
        init();
        boolean fullNative = rDevice.isUseVMlessApi();
        if (servletRequired)
        {
            try
            {
                if (fullNative)
                {
                    installApp(getRxspServletSopApplicationZip(), true);
                }
                else
                {
                    installApp(getRxspServletApplicationZip(), false);
                }
            } catch (RxopException e)
            {
                //the reboot after an offline install may fail: ERR_OFFLINE_TRANSFER_FAILED OFFLINE_FAILURE
                if (e.getMessage().contains("ERR_OFFLINE_TRANSFER_FAILED OFFLINE_FAILURE"))
                {
                    logger.error("Failed to reboot MFD after installing rxsp servlet. Waiting before next reboot attempt");
                    Thread.sleep(5_000);
                    //get rDevice instance and reboot
                    logger.info("Attempting second reboot attempt");
                    getrDevice().reboot();
                }
                else
                {
                    throw e;
                }
            }

            if (!fullNative)
            {
                startApp(rxspServletProductID);
            }
        }

        //reinitialize only if debug directory changed
        if (currentSPManagerDebugLogsDir != debugLogsDir)
        {
            synchronized (debugLogsDir)
            {
                currentSPManagerDebugLogsDir = debugLogsDir;
                //reinitialize if config
                spManager = null;
            }
        }
        if (spManager == null)
        {
            logger.debug("Creating SPManager");
            if (fullNative)
            {
                spManager = SPManager.create(ip, usrwim, pwdwim);
            }
            else
            {
                spManager = SPManager.create(ip);
            }
            logger.debug("SPManager created");

            if (debug)
            {
                spManager.setLogLevel(Level.DEBUG);
            }
        }

        return spManager;
    }

    void refresh() throws Exception
    {
        setDisplayInfo();
    }

    /**
     * Update device object with the latest data. Retrieves and caches the
     * various device information - model, device code, panel type, type,
     * SDK/J version and serial number.
     *
     * @throws Exception
     */
    private void setDisplayInfo() throws Exception
    {
        if (rDevice != null)
        {
            String pnp = rDevice.getPnp();
            String model = (!"".equals(pnp)) ? pnp : rDevice.getEXPDeviceName();
            setModel(model);
            String code = rDevice.getDeviceCode();
            if (!"".equals(code))
            {
                setCode(code);
            }
            String display = rDevice.getPanelType().toString();
            if (!"".equals(display))
            {
                setDisplay(display);
            }
            String type = rDevice.getDeviceType().toString();
            if (!"".equals(type))
            {
                setType(type);
            }
            setSdkjVer(rDevice.getCVMversion() + rDevice.getCVMCustomCode());
            setSerial(rDevice.getSerialNumber());
        }
        else
        {
            setModel("-");
            setCode("-");
            setDisplay("-");
            setType("-");
            setSdkjVer("-");
            setSerial("-");
        }
    }

    private AppZipFile getRxspServletApplicationZip() throws IOException
    {
        AppZipFile azf = loadApp(rxspServletProductID);
        if (azf == null)
        {
            throw new IOException("rxspServlet not found in rxop-tools folder.");
        }
        return azf;
    }

    private AppZipFile getRxspServletSopApplicationZip() throws IOException
    {
        String rxspServletSopProductId = "1711276222";
        AppZipFile azf = loadApp(rxspServletSopProductId);
        if (azf == null)
        {
            throw new IOException("rxspservletsop not found in rxop-tools folder.");
        }
        return azf;
    }

    private AppZipFile getRxconfServletApplicationZip() throws IOException
    {
        AppZipFile azf = loadApp(rxconfServletProductID);
        if (azf == null)
        {
            throw new IOException("rxconfServlet not found in rxop-tools folder.");
        }
        return azf;
    }

    private void installApp(AppZipFile appZipFile, boolean retry) throws Exception
    {
        logger.debug("Preparing to install {} v{} (pid: {}) on device {}", appZipFile.getName(), appZipFile.getVersion(), appZipFile.getProductID(), ip);
        AppInstallState state = isAppInstalled(appZipFile.getProductID(), appZipFile.getVersion());
        if (state == AppInstallState.INSTALLED)
        {
            logger.debug("Skipping installation, already installed");
            return;
        }
        logger.debug("Installing application");
        RicohJavaDevice rDevice = getrDevice();
        DeviceRunnable runnable = () -> rDevice.install(appZipFile);
        if (retry)
        {
            logger.debug("(with multiple attempts)");
            withRetries(rDevice, runnable);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * An operation on a device that may throw any exception.
     */
    @FunctionalInterface
    public interface DeviceRunnable
    {

        void run() throws Exception;
    }

    /**
     * Runs the operation with a temporary communication retry handler, then
     * restores the device's previous handler.
     */
    public static void withRetries(RicohJavaDevice rDevice, final DeviceRunnable desiredOperation) throws Exception
    {

        RetryHandler regularRetryHandler = rDevice.getCommunicationRetryHandler();
        rDevice.setCommunicationRetryHandler(new RetryHandler(NUM_RETRIES, RETRY_SLEEP_MILLIS, true, true));
        try
        {
            desiredOperation.run();
        } finally
        {
            rDevice.setCommunicationRetryHandler(regularRetryHandler);
        }
    }

    /**
     * Request the device application info. For each installed application on
     * the device compare its product ID and version number. Returns
     * NOT_INSTALLED if the application is not installed, otherwise INSTALLED if
     * the application is installed on device and its version matches the given
     * version (or no version is given). Finally, OTHER_VERSION_INSTALLED is
     * returned if the application is installed on device but with a different
     * version.
     *
     * @param appPid
     * @param version
     * @return enum value indicating if the application is installed and if its
     * version matches the given one
     * @throws Exception
     */
    private AppInstallState isAppInstalled(String appPid, String version) throws Exception
    {
        // request device app info (list of all installed apps)
        RicohJavaDeviceApp[] apps = getrDevice().getAppInfo();

        // for each available application on device
        logger.debug("Checking if application {} - {} is installed on device {}", appPid, version, ip);
        for (RicohJavaDeviceApp app : apps)
        {
            // check if available app one requested one (by PID)
            if (appPid.equals(app.getProductID()))
            {
                logger.debug("Application found, version = {}", app.getVersion());
                if (version == null || version.equals(app.getVersion()))
                {
                    return AppInstallState.INSTALLED;
                }
                else
                {
                    return AppInstallState.OTHER_VERSION_INSTALLED;
                }
            }
        }
        logger.debug("Application not currently installed");
        return AppInstallState.NOT_INSTALLED;
    }

    private static enum AppInstallState
    {
        NOT_INSTALLED,
        INSTALLED,
        OTHER_VERSION_INSTALLED
    }

    public void startApp(String appPid) throws Exception
    {
        logger.debug("Start application requested for product id: {}", appPid);
        RicohJavaDevice rDevice = getrDevice();
        RicohJavaDeviceApp[] apps = rDevice.getAppInfo();
        for (RicohJavaDeviceApp app : apps)
        {
            if (appPid.equals(app.getProductID()))
            {
                if (!app.isActive())
                {
                    logger.debug("Starting application");
                    rDevice.startApplication(appPid);
                    logger.debug("Application started");
                }
                else
                {
                    logger.debug("Application already started");
                }
                break;
            }
        }
    }

    private AppZipFile loadApp(String pid)
    {
        List<AppZipFile> targetApp = new ArrayList<>();
        File[] files = settings.getRxopToolsDir().listFiles();
        if (files != null && files.length > 0)
        {
            for (File f : files)
            {
                try
                {
                    AppZipFile[] azf = AppZipFile.Load(f);
                    if (pid.equals(azf[0].getProductID()))
                    {
                        targetApp.add(azf[0]);
                    }
                } catch (AppZipFileException e)
                {
                }
            }
        }
        if (targetApp.size() > 1)
        {
            String filenames = targetApp.stream().map(AppZipFile::getFileName).collect(Collectors.joining(", "));
            throw new IllegalStateException("Multiple application zip files exist for product ID: " + pid + ". Files found: " + filenames);
        }
        return targetApp.isEmpty() ? null : targetApp.get(0);
    }

    public void waitForStatusProgress(DeviceContext device)
    {
        int statusProgress = 0;
        int haltProgress = getHalt();
        do
        {
            try
            {
                Thread.sleep(1000);
                try
                {
                    statusProgress = Integer.parseInt(device.getStatus());
                } catch (NumberFormatException nfe)
                {
                    statusProgress = haltProgress;
                }
            } catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
                return;
            }
        } while (statusProgress < haltProgress);
    }

    /**
     * @return the ip
     */
    public String getIp()
    {
        return ip;
    }

    /**
     * @return the usrwim
     */
    public String getUsrwim()
    {
        return usrwim;
    }

    /**
     * @return the pwdwim
     */
    public String getPwdwim()
    {
        return pwdwim;
    }

    /**
     * @return the protocol
     */
    public Protocol getProtocol()
    {
        return protocol;
    }

    void setProtocol(Protocol protocol)
    {
        Protocol oldValue;
        synchronized (this)
        {
            oldValue = this.protocol;
            this.protocol = protocol;
        }
        firePropertyChange("protocol", oldValue, this.protocol);
    }

    /**
     * @return the model
     */
    String getModel()
    {
        return model;
    }

    private void setModel(String model)
    {
        String oldValue = this.model;
        this.model = model;
        firePropertyChange("model", oldValue, this.model);
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return code;
    }

    private void setCode(String code)
    {
        String oldValue = this.code;
        this.code = code;
        firePropertyChange("code", oldValue, this.code);
    }

    private void setDisplay(String display)
    {
        String oldValue = this.display;
        this.display = display;
        firePropertyChange("display", oldValue, this.display);
    }

    public String getDisplay()
    {
        return display;
    }

    private void setType(String type)
    {
        String oldValue = this.type;
        this.type = type;
        firePropertyChange("type", oldValue, this.type);
    }

    /**
     * Get the value of type
     *
     * @return the value of type
     */
    String getType()
    {
        return type;
    }

    /**
     * @return the serial
     */
    String getSerial()
    {
        return serial;
    }

    private void setSerial(String serial)
    {
        String oldValue = this.serial;
        this.serial = serial;
        firePropertyChange("serial", oldValue, this.serial);
    }

    /**
     * @return the sdkjVer
     */
    String getSdkjVer()
    {
        return sdkjVer;
    }

    private void setSdkjVer(String sdkjVer)
    {
        String oldValue = this.sdkjVer;
        this.sdkjVer = sdkjVer;
        firePropertyChange("sdkjVer", oldValue, this.sdkjVer);
    }

    /**
     * @return the device cached as generic Object.
     */
    Object getRicohDevice()
    {
        return ricohDevice;
    }

    /**
     * @return the estimatedCmdTime
     */
    int getEstimatedCmdTime()
    {
        return estimatedCmdTime;
    }

    /**
     * @param estimatedCmdTime the estimatedCmdTime to set
     */
    void setEstimatedCmdTime(int estimatedCmdTime)
    {
        this.estimatedCmdTime = estimatedCmdTime;
    }

    /**
     * @return the cmdTab
     */
    CommandTab getCmdTab()
    {
        return cmdTab;
    }

    /**
     * @param cmdTab the cmdTab to set
     */
    void setCmdTab(CommandTab cmdTab)
    {
        this.cmdTab = cmdTab;
    }

    /**
     * @return the progress of the operation being executed
     */
    int getOperationProgress()
    {
        return operationProgress;
    }

    /**
     * @param operationProgress the progress of the operation being executed
     */
    void setOperationProgress(int operationProgress)
    {
        this.operationProgress = operationProgress;
    }

    /**
     * @return the status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status)
    {
        String oldValue = this.status;
        this.status = status;
        firePropertyChange("status", oldValue, this.status);
        for (StatusListener l : listeners)
        {
            l.readStatus(status);
        }
    }

    void setStatusIdle()
    {
        setStatus("-");
    }

    public void setStatusError()
    {
        setStatus("error");
    }

    public void setStatusInit()
    {
        setStatus("initializing...");
    }

    private void setStatusInitError()
    {
        setStatus("init-error");
    }

    public void setStatusExecuting()
    {
        setStatus("executing...");
    }

    /**
     * Method used to force abort the running device command operation by
     * cancelling its future (which sets the Thread.interrupt flag).
     */
    void abortCmdOp()
    {
        cmdOp.cancel(true);
    }

    /**
     * Returns the currently running device command operation (only single
     * operation allowed at a time)
     *
     * @return the cmdOp the currently running device command operation
     */
    public Future<?> getCmdOp()
    {
        return cmdOp;
    }

    /**
     * Saves and execution command future (to be able to abort during processing
     *
     * @param future
     */
    void setCmdOp(Future<?> future)
    {
        this.cmdOp = future;
    }

    /**
     * @return the halt progress progress value that represents the command has
     * completed processing
     */
    private int getHalt()
    {
        return halt;
    }

    /**
     * @param halt the halt progress progress value that represents the command
     * has completed processing
     */
    void setHalt(int halt)
    {
        this.halt = halt;
    }

    private void setDebugLogsDir(File newDebugLogsDir)
    {
        debugLogsDir = newDebugLogsDir;
    }

    private void setDebug(boolean debug)
    {
        Level newLevel = debug ? Level.DEBUG : Level.INFO;
        if (rDevice != null)
        {
            rDevice.setLogLevel(newLevel);
        }
        if (configurator != null)
        {
            configurator.setLogLevel(newLevel);
        }
        if (rfwDevice != null)
        {
            rfwDevice.setLogLevel(newLevel);
        }
        if (spManager != null)
        {
            spManager.setLogLevel(newLevel);
        }
        this.debug = debug;
    }

    /**
     * equals override using IP as unique id.
     *
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof DeviceContext)
        {
            result = ((DeviceContext) obj).ip.equals(ip);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 17 * hash + (this.ip != null ? this.ip.hashCode() : 0);
        return hash;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() == settings)
        {
            if (evt.getPropertyName().equals("debug-logs"))
            {
                File newDebugLogsDir = (File) evt.getNewValue();
                if (!newDebugLogsDir.equals(debugLogsDir))
                {
                    setDebugLogsDir(newDebugLogsDir);
                }
            }
            if (evt.getPropertyName().equals("debug"))
            {
                boolean newDebug = (boolean) evt.getNewValue();
                if (newDebug != debug)
                {
                    setDebug(newDebug);
                }
            }
        }

    }

    //orders devices by the numeric octets of their IP addresses; host names compare as equal
    @Override
    public int compareTo(DeviceContext device)
    {
        int result = 0;
        if (!this.ip.equals(device.ip)
                && device.ip.contains(".")
                && this.ip.contains(".")
                && (this.ip + device.ip).matches("[0-9.]+"))
        {
            StringTokenizer strTok1 = new StringTokenizer(this.ip, ".");
            StringTokenizer strTok2 = new StringTokenizer(device.ip, ".");
            int octet1;
            int octet2;
            while (strTok1.hasMoreTokens() && strTok2.hasMoreTokens())
            {
                octet1 = Integer.parseInt(strTok1.nextToken());
                octet2 = Integer.parseInt(strTok2.nextToken());
                if (octet1 < octet2)
                {
                    result = -1;
                    break;
                }
                else if (octet1 > octet2)
                {
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Basic implementation of "observer" design pattern: listeners are added
     * and removed here, from any thread, and are informed of every status change.
     */
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<>();

    void addStatusListener(StatusListener listener)
    {
        listeners.add(listener);
    }

    void removeStatusListener(StatusListener listener)
    {
        listeners.remove(listener);
    }

}
