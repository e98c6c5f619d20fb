// Stand-in for the Play services Tasks API, which cannot be had here (this is not the real SDK).
// The stand-ins hand out only tasks that have already finished without success, since no server
// answers here; a listener added to one runs at once on the caller's thread.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
