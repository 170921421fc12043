/*
 * Runs every task's doInBackground on one static worker thread, so tasks from all screens queue in
 * start order. Each result is posted back to the main looper for onPostExecute, after which status
 * becomes FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background task in the shape of AsyncTask: onPreExecute on the calling (UI) thread, then
 * doInBackground on a worker, then onPostExecute on the UI thread. Tasks run one after another in
 * the order they were started, as AsyncTask.execute does.
 */
public abstract class AsyncTaskBase {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final AsyncTaskBase execute() {
        // execute must be called on the UI thread for onPreExecute to run there.
        this.status = Status.RUNNING;
        this.onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the run before anything is posted, so
                // onPostExecute never runs and status stays RUNNING; subclasses catch it and
                // return null instead.
                final Object result = AsyncTaskBase.this.doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTaskBase.this.onPostExecute(result);
                        AsyncTaskBase.this.status = Status.FINISHED;
                    }
                });
            }
        });
        return this;
    }
}
