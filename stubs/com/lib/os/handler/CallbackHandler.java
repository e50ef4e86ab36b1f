/*
 * Small replacement for a helper library that no registry serves: a Handler on the main looper
 * that delivers its messages to the Handler.Callback it is given.
 */
package com.lib.os.handler;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler extends Handler {
    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
