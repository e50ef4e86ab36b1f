/*
 * Wires LawDeclareActivity's toolbar field from a source view and clears it again on unbind.
 */
package com.talsavia.book.mainpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talsavia.book.R;

public class LawDeclareActivity_ViewBinding implements Unbinder {
  private LawDeclareActivity target;

  @UiThread
  public LawDeclareActivity_ViewBinding(LawDeclareActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing or the view is not a Toolbar, so a layout
    // mismatch fails at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LawDeclareActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
