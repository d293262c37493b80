// Stand-in for Google Play services' Task, which can't be had here: the result of an asynchronous call,
// with the members the app calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** Calls the listener once the task is complete, on the main looper. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
