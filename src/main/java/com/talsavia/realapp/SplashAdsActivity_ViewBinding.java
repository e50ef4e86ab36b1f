package com.talsavia.realapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashAdsActivity_ViewBinding implements Unbinder {
  private SplashAdsActivity target;

  @UiThread
  public SplashAdsActivity_ViewBinding(SplashAdsActivity target, View source) {
    this.target = target;

    target.mTvSentence = Utils.findRequiredViewAsType(source, R.id.tv_sentence, "field 'mTvSentence'", TextView.class);
    target.mTvSentenceFrom = Utils.findRequiredViewAsType(source, R.id.tv_sentence_from, "field 'mTvSentenceFrom'", TextView.class);
    target.mEnter = Utils.findRequiredViewAsType(source, R.id.enter, "field 'mEnter'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashAdsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSentence = null;
    target.mTvSentenceFrom = null;
    target.mEnter = null;
  }
}
