package com.talsavia.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity that tells whether it is paused, so work that
 * arrives late (a dialog to show) can skip a screen the user has left.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean paused;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    public boolean isPaused() {
        return paused;
    }
}
