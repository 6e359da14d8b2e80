/*
 * Sets up log4j output for the application's root package: a console appender and a rolling file
 * appender, both filtered at DEBUG or INFO depending on the debug setting. initialize builds both
 * appenders, attaches them under fixed names, then registers a listener on Settings. Later changes
 * to the debug flag or the log directory are applied by looking the appenders up again by those
 * names, so the names are what ties the listener to the appenders created at startup.
 */
package cyrevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LoggingInitializer
{
    private static final String FILE_APPENDER_NAME = "fileAppender";
    private static final String CONSOLE_APPENDER_NAME = "consoleAppender";

    /**
     * Each call adds a new console appender and a new file appender to the same logger.
     */
    public static void initialize(final Settings settings)
    {
        Logger logger = getLogger();
        Level logLevel = getLogLevel(settings);

        PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %c{1} - %m [%t]%n");

        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setName(CONSOLE_APPENDER_NAME);
        consoleAppender.setLayout(layout);
        // The thresholds on the appenders, not the logger level, decide what is written, and they
        // are what the listener changes when the debug flag flips.
        consoleAppender.setThreshold(logLevel);
        consoleAppender.activateOptions();
        logger.addAppender(consoleAppender);

        RollingFileAppender fileAppender = new RollingFileAppender();
        fileAppender.setName(FILE_APPENDER_NAME);

        // The file path has to be set before activateOptions, which opens the file.
        setLogFile(fileAppender, settings);
        fileAppender.setLayout(layout);
        // Rolls over at 5MB and keeps five backups, so there are at most six files of about 5MB
        // each: application.log plus application.log.1 to application.log.5.
        fileAppender.setMaxFileSize("5MB");
        fileAppender.setMaxBackupIndex(5);
        fileAppender.setThreshold(logLevel);
        fileAppender.setAppend(true);
        fileAppender.activateOptions();
        logger.addAppender(fileAppender);

        addLogSettingsChangeListener(settings);
    }

    private static Logger getLogger()
    {
        String rootPackageName = getRootPackageName();

        return Logger.getLogger(rootPackageName);
    }

    private static String getRootPackageName()
    {
        String packageName = LoggingInitializer.class.getPackage().getName();
        // Cuts the package name at its first dot, for example a.b.c gives a, while a name with no
        // dot, such as cyrevel, is returned whole. Every logger beneath the returned one writes
        // through these appenders.
        int rootPackageNameEndIndex = packageName.indexOf(".");

        return rootPackageNameEndIndex != -1 ? packageName.substring(0, rootPackageNameEndIndex) : packageName;
    }

    private static void addLogSettingsChangeListener(final Settings settings)
    {
        settings.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // A debug change only updates the thresholds; a debug-logs change points the file
                // appender at the new directory and reopens it through activateOptions.
                if ("debug".equals(evt.getPropertyName()))
                {
                    Level logLevel = getLogLevel(settings);
                    setLogLevel((AppenderSkeleton)getLogger().getAppender(CONSOLE_APPENDER_NAME), logLevel);
                    setLogLevel((AppenderSkeleton)getLogger().getAppender(FILE_APPENDER_NAME), logLevel);
                }
                else if ("debug-logs".equals(evt.getPropertyName()))
                {
                    FileAppender appender = (FileAppender)getLogger().getAppender(FILE_APPENDER_NAME);
                    setLogFile(appender, settings);
                    appender.activateOptions();
                }
            }
        });
    }

    private static void setLogLevel(AppenderSkeleton appender, Level level)
    {
        // An appender that cannot be found is skipped rather than failing.
        if (appender != null)
        {
            appender.setThreshold(level);
        }
    }

    private static void setLogFile(FileAppender appender, final Settings settings)
    {
        if (appender != null)
        {
            // The log file is always application.log inside the configured directory, so a
            // directory of /tmp/logs gives /tmp/logs/application.log where the separator is /.
            String filePath = settings.getDebugLogsDir().getAbsolutePath() + File.separator + "application.log";

            appender.setFile(filePath);
        }
    }

    private static Level getLogLevel(final Settings settings)
    {
        return settings.isDebug() ? Level.DEBUG : Level.INFO;
    }
}
