// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): an asynchronous result.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion listeners run on the main looper, whether they were added before or after the task
 * completed.
 */
public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    /** Tells whether the task completed successfully. */
    public synchronized boolean b() {
        return complete && successful;
    }

    /** Completes the task and notifies the listeners added so far. */
    public void complete(boolean successful) {
        List<OnCompleteListener<TResult>> pending;
        synchronized (this) {
            if (complete) {
                return;
            }
            this.complete = true;
            this.successful = successful;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : pending) {
            post(listener);
        }
    }

    private void post(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
