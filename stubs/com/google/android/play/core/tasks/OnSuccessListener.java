// Stands in for Play Core 1.x's tasks.OnSuccessListener (Play Core 1.x is not served).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
