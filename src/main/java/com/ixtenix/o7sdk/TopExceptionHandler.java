/*
 * Writes a trace to a single file in the app's files directory, whether it comes from an uncaught
 * exception or from a direct saveTrace call. checkAndShowStackTrace later reads that file, sends
 * the trace through O7SDK and deletes it. Each save overwrites the previous one, so only the
 * latest trace is kept.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the trace of an uncaught exception in the app's files before the previous handler ends the app; the next
 * run sends that trace and deletes it.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "TopExceptionHandler";
    static final String TRACE_FILE = "stack.trace";

    private final File traceFile;
    private final Thread.UncaughtExceptionHandler previous;

    TopExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.traceFile = new File(context.getFilesDir(), TRACE_FILE);
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Saved before the previous handler runs, so the trace is on disk whatever that handler
        // does.
        saveTrace(Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    void saveTrace(String trace) {
        try {
            // A failed write is only logged, and the crash still goes on to the previous handler.
            Files.write(traceFile.toPath(), trace.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "trace not kept", e);
        }
    }

    /** Sends the trace the previous run left, if any, and deletes it. */
    public void checkAndShowStackTrace(Activity activity) {
        if (!traceFile.exists()) {
            return;
        }
        try {
            String trace = new String(Files.readAllBytes(traceFile.toPath()), StandardCharsets.UTF_8);
            Log.w(TAG, "the previous run crashed:\n" + trace);
            O7SDK.sendStackTrace(trace);
        } catch (IOException e) {
            Log.e(TAG, "trace not read", e);
        }
        // Deleted even when reading failed, so an unreadable file is not tried again on every
        // start.
        traceFile.delete();
    }
}
