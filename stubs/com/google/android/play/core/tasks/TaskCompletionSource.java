// Stands in for Play Core 1.x's tasks.TaskCompletionSource (Play Core 1.x is not served).
package com.google.android.play.core.tasks;

public final class TaskCompletionSource<ResultT> {
    private final Task<ResultT> task = new Task<>();

    public Task<ResultT> getTask() {
        return task;
    }

    public void setResult(ResultT result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
