/*
 * Every log method body is empty, but callers still evaluate their message arguments, so string
 * building at call sites still runs even though nothing is written.
 */
package com.rentebex.utils;

// Logging is a no-op in this build.
public class DebugLogger {

    public static void logInfo(Class<? extends Object> className, String message) {
    }

    public static void logDebug(Class<? extends Object> className, String message) {
    }

    public static void logWarning(Class<? extends Object> className, String message) {
    }

    public static void logError(Class<? extends Object> className, String message) {
    }

    public static void logVerbose(Class<? extends Object> className, String message) {
    }
}
