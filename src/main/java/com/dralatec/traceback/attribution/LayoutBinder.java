/*
 * Couples a view to a task: the constructor attaches a ViewLayoutListener, which calls
 * onViewLayout, which runs the task.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

/** Runs a task each time the bound view is laid out again (through ViewLayoutListener). */
final class LayoutBinder {

    private final Runnable onLayout;

    LayoutBinder(View view, Runnable onLayout) {
        this.onLayout = onLayout;
        // The listener is added here and never removed by this class, so the task runs on every
        // layout change for the view's lifetime.
        view.addOnLayoutChangeListener(new ViewLayoutListener(this));
    }

    static void onViewLayout(LayoutBinder binder, View view) {
        binder.onLayout.run();
    }
}
