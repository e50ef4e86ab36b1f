/*
 * Small replacement for a helper library that no registry serves: a Handler on the main looper.
 */
package com.lib.handler;

import android.os.Handler;
import android.os.Looper;

public class TaskHandler extends Handler {
    public TaskHandler() {
        super(Looper.getMainLooper());
    }
}
