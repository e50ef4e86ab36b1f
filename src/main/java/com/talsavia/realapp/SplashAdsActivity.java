/*
 * Splash screen that shows a random quote while AdHelper places an ad in the splash container with
 * a skip view; this activity receives ad events as the AdCallback. It leaves for AppMainActivity
 * by three paths: message 1 after three seconds, the gotoReadBook handler, or gotoMainActivity
 * called from onResume. The resumedOnce flag ties the lifecycle calls together: onPause clears it,
 * and onResume navigates only if it is already set on entry, then sets it.
 */
package com.talsavia.realapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.os.handler.CallbackHandler;
import com.talsavia.adv.AdCallback;
import com.talsavia.adv.AdHelper;
import com.talsavia.common.BaseActivity;

public class SplashAdsActivity extends BaseActivity implements Handler.Callback, AdCallback {
    @BindView(R.id.tv_sentence)
    TextView mTvSentence;
    @BindView(R.id.tv_sentence_from)
    TextView mTvSentenceFrom;
    @BindView(R.id.enter)
    Button mEnter;

    private CallbackHandler countdownTimer;
    private ViewGroup splashContainer;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Shared by onPause, onResume and gotoMainActivity; it is public, so other code can set it
     * too.
     */
    public boolean resumedOnce = false;

    /**
     * When resumedOnce is set, this starts the main activity with a plain intent, without the flag
     * that launch adds, and finishes; otherwise it only sets the flag, so a second call navigates.
     */
    private void gotoMainActivity() {
        if (resumedOnce) {
            startActivity(new Intent(SplashAdsActivity.this, AppMainActivity.class));
            finish();
        } else {
            resumedOnce = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        countdownTimer = new CallbackHandler(this);
        // Passing this activity as the callback lets AdHelper report back to it; the skip view is
        // handed to AdHelper rather than handled here.
        AdHelper.attachAd(this, splashContainer, skipView, this);
        String[] sentence = SentenceProvider.pickSentence(this);
        mTvSentence.setText(sentence[0]);
        mTvSentenceFrom.setText(sentence[1]);

        // Unless gotoReadBook or onDestroy removes it first, message 1 opens the main screen after
        // 3000 ms.
        countdownTimer.sendEmptyMessageDelayed(1, 3000L);
    }

    public void gotoReadBook(View view) {
        countdownTimer.removeMessages(1);
        AppMainActivity.launch(this);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means the next onResume only sets it again rather than
        // navigating.
        resumedOnce = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume finds false and sets it to true; onPause resets it to false,
        // so a later onResume navigates only if something set the flag in between.
        if (resumedOnce) {
            gotoMainActivity();
        }
        resumedOnce = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 1 keeps the timer from launching the main screen after this activity is
        // destroyed.
        countdownTimer.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back and home keys are consumed while the splash is shown
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            AppMainActivity.launch(this);
            finish();
            return true;
        }
        return false;
    }
}
