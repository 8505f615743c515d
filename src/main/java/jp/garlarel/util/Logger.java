/*
 * Logging entry points whose bodies are all empty, so calls record nothing.
 */
package jp.garlarel.util;

public class Logger {

    public static void logException(Throwable e) {
    }

    public static void logThrowable(Throwable throwable) {
    }

    public static void logDebug(String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logError(String message) {
    }

    public static void logInfo(String message) {
    }
}
