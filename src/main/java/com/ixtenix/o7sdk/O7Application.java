/*
 * Creates the exception handler in onCreate, keeps it in a static field for O7SDK, and chains the
 * previous default handler behind it.
 */
package com.ixtenix.o7sdk;

import android.app.Application;

/** The SDK's application: it installs the top exception handler, which keeps a crash's trace for the next run. */
public class O7Application extends Application {

    private static TopExceptionHandler topExceptionHandler;

    public static TopExceptionHandler getTopExceptionHandler() {
        return topExceptionHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous default is read before it is replaced, so a crash still reaches that
        // handler after the trace is saved.
        topExceptionHandler = new TopExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(topExceptionHandler);
    }
}
