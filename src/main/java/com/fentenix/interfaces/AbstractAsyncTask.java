package com.fentenix.interfaces;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread whose result is handed back on the main thread.
 */
public abstract class AbstractAsyncTask<Result> {

    /**
     * A cached pool gives each execute an idle thread or a new one, so tasks run concurrently and
     * in no fixed order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Receives what a task, or a step built on one, produced. */
    public interface Callback {
        void onCallback(Object result);
    }

    protected abstract Result doInBackground();

    protected abstract void onPostExecute(Result result);

    public final void execute() {
        // The handler is bound to the main looper, so onPostExecute runs on the main thread
        // whichever thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute is never called.
                final Result result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
