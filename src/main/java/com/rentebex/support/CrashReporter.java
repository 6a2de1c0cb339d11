/*
 * Hooks into uncaught exceptions through a singleton. Creating the instance captures the current
 * default handler and installs itself in its place. Every crash is logged to Crashlytics and then
 * handed to the captured handler, so the usual crash behaviour still follows. clearInstance undoes
 * the installation and drops the singleton, so the next getInstance installs a fresh reporter.
 */
package com.rentebex.support;

import com.crashlytics.android.Crashlytics;

/**
 * Sends crashes to Crashlytics: while it exists it is the default handler of uncaught exceptions,
 * logs each one and then passes it on to the handler it replaced.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashReporter() {
        // Captured before installing itself, because the getter would otherwise return this object
        // and crashes would loop back into it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized so that two threads cannot both create an instance and install two handlers in
     * a chain.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.log("Uncaught exception on thread " + thread.getName());
        Crashlytics.logException(throwable);
        // With no earlier handler, the exception ends here after being logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Puts the replaced handler back and drops the singleton.
     */
    public void clearInstance() {
        // Restores the old handler only if this object is still the default, so a handler
        // installed later is not removed.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        instance = null;
    }
}
