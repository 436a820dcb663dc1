/*
 * Runs a subclass's doInBackground on one thread shared by all tasks, then posts the result to the
 * main looper for onPostExecute. status moves from PENDING to RUNNING when execute starts, and to
 * FINISHED after onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task run off the main thread: onPreExecute on the caller's thread, doInBackground on the one background thread,
 * where tasks run in the order in which they were started, then onPostExecute with the result on the main thread.
 */
public abstract class BackgroundTask {
    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * One thread for the whole app, so a slow task delays every task started after it.
     */
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here skips the post, so onPostExecute never runs and status
                // stays RUNNING; doInBackground must catch its own exceptions.
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
