/*
 * Binds SplashActivity's four annotated view fields by id and clears them again on unbind; it
 * holds the target only between those two calls.
 */
package com.talsavia.realapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or has the wrong type; the
    // quoted string names the field in that error.
    target.mTvSentence = Utils.findRequiredViewAsType(source, R.id.tv_sentence, "field 'mTvSentence'", TextView.class);
    target.mTvSentenceFrom = Utils.findRequiredViewAsType(source, R.id.tv_sentence_from, "field 'mTvSentenceFrom'", TextView.class);
    target.mEnter = Utils.findRequiredViewAsType(source, R.id.enter, "field 'mEnter'", Button.class);
    target.mStart = Utils.findRequiredViewAsType(source, R.id.start, "field 'mStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind call throw instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSentence = null;
    target.mTvSentenceFrom = null;
    target.mEnter = null;
    target.mStart = null;
  }
}
