// Stands in for Play Core 1.x's tasks.OnFailureListener (Play Core 1.x is not served).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
