// Stand-in for Google Analytics for Android's ExceptionReporter (part of Google Play services,
// which needs the Play services app on a device): an uncaught exception becomes an exception hit
// on the tracker, then goes on to the handler that was there before.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;

    /**
     * The context is ignored here; the SDK uses it to build the exception description with an
     * exception parser.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Map<String, String> hit = new HashMap<>();
        hit.put("hitType", "exception");
        hit.put("description", error + " (thread " + thread.getName() + ")");
        hit.put("fatal", "true");
        tracker.send(hit);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
