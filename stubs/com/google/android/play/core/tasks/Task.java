// Stands in for Play Core 1.x's tasks.Task (Play Core 1.x is not served).
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The result of a call that ends later; its TaskCompletionSource completes it once and it tells its listeners. */
public final class Task<ResultT> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    Task() {
    }

    public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
    }

    public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                executor.execute(() -> listener.onFailure(exception));
            }
        });
    }

    void complete(ResultT result, Exception exception) {
        List<Runnable> waiting;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : waiting) {
            listener.run();
        }
    }

    private Task<ResultT> whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.run();
        return this;
    }
}
