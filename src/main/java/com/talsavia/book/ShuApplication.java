/*
 * Application base that records itself as the process-wide context, then sets up logging and
 * preferences on the main thread in onCreate. It then runs database, book-manager and
 * crash-reporting setup in a background task. Subclasses supply isDebug, which drives both log
 * output and the crash reporter's debug mode, and they may override the crash-reporter app id.
 */
package com.talsavia.book;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.task.BaseTask;
import com.talsavia.book.task.TaskParams;
import com.talsavia.book.task.TaskResult;
import com.talsavia.common.log.Logger;
import com.talsavia.common.pref.Preferences;

public abstract class ShuApplication extends Application {
    /**
     * Null until onCreate runs, so any static initializer that reads it earlier gets null.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void initSdks() {
        new BaseTask() {
            protected TaskResult runTask(TaskParams... params) {
                DBService.init(ShuApplication.this);
                BookManager.getInstance().init();
                CrashReport.initCrashReport(ShuApplication.this.getApplicationContext(), ShuApplication.this.getBuglyAppId(), ShuApplication.this.isDebug());
                // The result is discarded; this task has no listener.
                return null;
            }

            @Override
            protected TaskResult doInBackground(Object... params) {
                // Routes the Object-array form to runTask. execute passes a TaskParams array, so
                // the cast holds.
                return runTask((TaskParams[]) params);
            }
        }.execute();
    }

    public abstract boolean isDebug();

    protected String getBuglyAppId() {
        return "YOUR_BUGLY_APP_ID";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setDebugEnabled(isDebug());
        // Assigned before initSdks, so the background task and the helpers can read the context.
        appContext = this;
        Preferences.getInstance().initPrefs(this);
        initSdks();
    }
}
