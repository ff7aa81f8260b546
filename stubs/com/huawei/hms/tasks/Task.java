// Stand-in for HMS's task type: a completed task that hands its outcome to each listener.
package com.huawei.hms.tasks;

public class Task {
    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public void addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
    }
}
