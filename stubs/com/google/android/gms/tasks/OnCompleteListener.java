// Stand-in for the Play services Tasks API, which cannot be had here (this is not the real SDK).
// A callback run when a Task has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
