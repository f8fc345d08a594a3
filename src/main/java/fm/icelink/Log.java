package fm.icelink;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes log messages through java.util.logging.
 */
public class Log
{
    private static final Logger logger = Logger.getLogger("fm.icelink");

    /**
     * Log a debug message.
     */
    public static void debug(String message) {
        // fine is below the default INFO level of java.util.logging, so debug messages are dropped
        // unless the level is lowered.
        logger.fine(message);
    }

    /**
     * Log an info message.
     */
    public static void info(String message) {
        logger.info(message);
    }

    /**
     * Log an error message with its exception.
     */
    public static void error(String message, Exception exception) {
        logger.log(Level.SEVERE, message, exception);
    }
}
