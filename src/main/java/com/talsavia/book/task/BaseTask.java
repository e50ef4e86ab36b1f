/*
 * AsyncTask base that runs work on the shared thread pool and hands the result to an optional
 * listener on the main thread. Subclasses override doInBackground, in either the TaskParams form
 * or the Object form. onPostExecute casts whatever comes back to TaskResult, so a non-null result
 * of any other type fails there.
 */
package com.talsavia.book.task;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<Object, Integer, Object> {
    private TaskListener listener;
    /**
     * Returned when a subclass overrides neither doInBackground form; code -1 and no data.
     */
    protected TaskResult defaultResult = new TaskResult(-1, this, null);

    public void setListener(TaskListener taskListener) {
        this.listener = taskListener;
    }

    protected void deliverResult(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        if (listener != null) {
            listener.onResult(taskResult);
        }
    }

    public final void execute(TaskParams... params) {
        // The thread pool lets tasks run in parallel instead of on AsyncTask's serial default
        // executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }

    public final void start(TaskParams... params) {
        execute(params);
    }

    /**
     * execute passes a TaskParams[], so tasks may override either this form or the TaskParams one.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return doInBackground((TaskParams[]) params);
    }

    protected TaskResult doInBackground(TaskParams... params) {
        return defaultResult;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object taskResult) {
        // Runs on the main thread, so the listener is called there.
        deliverResult((TaskResult) taskResult);
    }
}
