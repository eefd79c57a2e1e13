/*
 * Replacement for the remote config service, which cannot be had here. fetch() reads the values
 * from the JSON object in the file named by the system property "agconnect.config" (a run or test
 * provides it) and fails when there is none; apply, loadLastFetched and getMergedAll keep and merge
 * them as the service does.
 */
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /** Completes the task with a result, or with the exception when it is not null. */
    public void complete(T result, Exception exception) {
        this.complete = true;
        this.result = result;
        this.exception = exception;
        if (exception == null) {
            for (OnSuccessListener<T> listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(exception);
            }
        }
    }
}
