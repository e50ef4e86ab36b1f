/*
 * Application subclass that reports non-debug mode and initialises AdHelper with the application
 * context, after the base class's onCreate has run.
 */
package com.talsavia.realapp;

import com.talsavia.book.ShuApplication;

public class AppApplication extends ShuApplication {
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.talsavia.adv.AdHelper.init(getApplicationContext(), "Google");
    }
}
