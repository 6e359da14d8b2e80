/*
 * Supplies timestamp strings for the current moment, trims nullable strings, and logs a map of
 * command properties at debug level. While logging, it records the value of any key starting with
 * COMMAND as the current command, which getCurrentCommand then returns. Both formatters are shared
 * static instances used by every caller.
 */
package cyrevel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utilities {
    private static final Logger logger = LoggerFactory.getLogger(Utilities.class);

    /**
     * Both patterns put underscores between fields rather than slashes or colons.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
    private static DateFormat timeFormat = new SimpleDateFormat("HH_mm_ss");

    /**
     * Set only by printCommandProperties; it stays null until a map with a key starting with
     * COMMAND has been logged.
     */
    private static String command;

    public static String getDate() {
        return dateFormat.format(new Date());
    }

    public static String getTime() {
        return timeFormat.format(new Date());
    }

    public static String getReformattedTime() {
        String reformattedTime = timeFormat.format(new Date());
        reformattedTime = reformattedTime.replaceAll(":", "-");
        return reformattedTime;
    }

    public static String getCurrentCommand() {
        return command;
    }

    private static void setCurrentCommand(String cmd) {
        command = cmd;
    }

    /**
     * Each entry is logged as [key:value], with the value replaced by ***MASKED*** when shouldLog
     * rejects the key. indexOf == 0 means the key starts with COMMAND. If several such keys exist,
     * the last one in the map's iteration order wins.
     */
    public static void printCommandProperties(Map<String, Object> props) {
        Set<Entry<String, Object>> entries = props.entrySet();
        for (Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            if (shouldLog(key)) {
                logger.debug("[{}:{}]", key, props.get(key));
            } else {
                logger.debug("[{}:{}]", key, "***MASKED***");
            }
            if (key.indexOf("COMMAND") == 0) {
                Utilities.setCurrentCommand(entry.getValue().toString());
            }
        }
    }

    // Password and ACL values are masked in the log.
    private static boolean shouldLog(String key){
        return key.indexOf("PASSWORD") == -1 && !"KEY_ACL".equals(key);
    }

    /**
     * Returns "" for null and otherwise strips leading and trailing whitespace, so "  abc "
     * becomes "abc".
     */
    public static String trimToEmpty(String str) {
        if(str == null) {
            return "";
        } else {
            return str.trim();
        }
    }
}
