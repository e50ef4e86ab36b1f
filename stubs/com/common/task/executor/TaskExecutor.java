/*
 * Small replacement for a helper library that no registry serves: execute(Runnable) runs the
 * runnable on the main thread after the message being handled now.
 */
package com.common.task.executor;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
