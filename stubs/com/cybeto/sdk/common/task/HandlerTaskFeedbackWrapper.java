// Stand-in for a part of the Bee7 ads SDK that is not in this repository: hands a task's feedback over to the main thread.
package com.cybeto.sdk.common.task;

import android.os.Handler;
import android.os.Looper;

public class HandlerTaskFeedbackWrapper<T> implements TaskFeedback<T> {

    private final TaskFeedback<T> feedback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HandlerTaskFeedbackWrapper(TaskFeedback<T> feedback) {
        this.feedback = feedback;
    }

    private void post(Runnable runnable) {
        if (feedback != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void onStart() {
        post(() -> feedback.onStart());
    }

    @Override
    public void onError(final Exception e) {
        post(() -> feedback.onError(e));
    }

    @Override
    public void onCancel() {
        post(() -> feedback.onCancel());
    }

    @Override
    public void onResults(final T result) {
        post(() -> feedback.onResults(result));
    }

    @Override
    public void onFinish(final T result) {
        post(() -> feedback.onFinish(result));
    }
}
