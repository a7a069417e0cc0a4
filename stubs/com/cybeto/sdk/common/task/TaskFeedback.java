// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the progress and outcome of a background task.
package com.cybeto.sdk.common.task;

public interface TaskFeedback<T> {
    void onStart();

    void onError(Exception e);

    void onCancel();

    void onResults(T result);

    void onFinish(T result);
}
