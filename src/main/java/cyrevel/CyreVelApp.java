package cyrevel;

import java.awt.Window;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote operation client application.
 * 
 */
public class CyreVelApp extends SingleFrameApplication
{
	private static final Logger logger = LoggerFactory.getLogger(CyreVelApp.class);
    
    private final Settings settings = Settings.getInstance();
    private ClientView view = null;

    /**
     * Initializes application and loads application logging settings.
     */
    @Override
    protected void initialize(String[] args)
    {
        super.initialize(args);

        LoggingInitializer.initialize(settings);
    }

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup()
    {
        logger.debug("Java home = {}", System.getProperty("java.home"));

        this.view = new ClientView(this);
        this.view.initTabs();
        this.show(this.view);
        this.view.defaultWindowSize();
    }

    /**
     * After UI hierarchy is fully formed loads TrustStore and auto-loads (if selected) saved device entries and their status
     */
    @Override
    protected void ready()
    {
        super.ready();

        try
        {
         //load trust-store
            loadTrustStore();
        }
        catch (GeneralSecurityException e)
        {
            view.display("Warning: TrustStore loading error.");
        }


        try
        {
            this.view.autoLoadDevices();
        }
        catch (IOException e)
        {
            logger.info("Saved devices not loaded: {}", e.getMessage());
        }
    }

    /**
     * Performs shutdown logic. Stores settings and auto-saves (if selected) device entries and their status.
     */
    @Override
    protected void shutdown()
    {
        try
        {
        	this.settings.store();
        }
        catch (IOException e)
        {
            logger.error("Failed to store the settings", e);
        }

        try
        {
            this.view.autoSaveDevices();
        }
        catch (IOException e)
        {
            logger.error("Failed to save the devices", e);
        }

        super.shutdown();
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(Window root)
    {
    }

    /**
     * A convenient static getter for the application instance.
     * 
     * @return the instance of CyreVelApp
     */
    public static CyreVelApp getApplication()
    {
        return Application.getInstance(CyreVelApp.class);
    }

    private void loadTrustStore() throws GeneralSecurityException
    {
        TrustManager[] trustManagers = { new ClientX509TrustManager() };

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, null);
        SSLContext.setDefault(sslContext);

    }

    public Settings getSettings()
    {
        return this.settings;
    }

    public ClientView getClientView()
    {
        return this.view;
    }

    /**
     * Main method launching the application.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args)
    {
        launch(CyreVelApp.class, args);
    }
}
