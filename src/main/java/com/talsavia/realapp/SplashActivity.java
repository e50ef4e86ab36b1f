/*
 * Splash screen that shows a random quote with its source, then moves to AppMainActivity. It
 * leaves either after a three second delay or when gotoReadBook is invoked, and both paths start
 * the main screen and finish this activity. Pending message 1 is removed on the manual path and in
 * onDestroy, so the timer cannot launch the main screen a second time.
 */
package com.talsavia.realapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.os.handler.CallbackHandler;
import com.talsavia.common.BaseActivity;

public class SplashActivity extends BaseActivity implements Handler.Callback {

    @BindView(R.id.tv_sentence)
    TextView mTvSentence;
    @BindView(R.id.tv_sentence_from)
    TextView mTvSentenceFrom;
    @BindView(R.id.enter)
    Button mEnter;
    @BindView(R.id.start)
    Button mStart;

    private CallbackHandler countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_splash);
        // Binding has to come after setContentView, because it looks up views in the inflated
        // layout.
        ButterKnife.bind(this);

        // The handler is built with this activity as its callback, so message 1 reaches
        // handleMessage.
        countdownTimer = new CallbackHandler(this);

        String[] sentence = SentenceProvider.pickSentence(this);
        mTvSentence.setText(sentence[0]);
        mTvSentenceFrom.setText(sentence[1]);
        mEnter.setVisibility(View.VISIBLE);
        mStart.setVisibility(View.GONE);
        // Unless it is removed first, message 1 opens the main screen after 3000 ms.
        countdownTimer.sendEmptyMessageDelayed(1, 3000L);
    }

    public void gotoReadBook(View view) {
        countdownTimer.removeMessages(1);
        AppMainActivity.launch(this);
        finish();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the window background once the activity resumes, leaving only the layout's own
        // drawing.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownTimer.removeMessages(1);
    }
}
