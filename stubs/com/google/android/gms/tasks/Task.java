// Stand-in for the Play services Tasks API, which cannot be had here (this is not the real SDK).
// The result of some work; the stand-ins only ever hand out tasks that have already finished.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** Runs the listener straight away when the task has already finished. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
