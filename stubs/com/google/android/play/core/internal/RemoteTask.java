// Stands in for Play Core 1.x's internal remote call task (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

import com.google.android.play.core.tasks.TaskCompletionSource;

/** A call to the Play Store's service; a call that throws fails its task. */
public abstract class RemoteTask implements Runnable {
    private final TaskCompletionSource<?> task;

    protected RemoteTask(TaskCompletionSource<?> task) {
        this.task = task;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            task.setException(e);
        }
    }
}
