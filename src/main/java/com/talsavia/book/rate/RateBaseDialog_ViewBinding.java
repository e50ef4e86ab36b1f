/*
 * Connects RateBaseDialog's view fields to the views in its layout and disconnects them again. The
 * constructor looks up each view by id under source and stores it in the matching field; the
 * required lookups throw if a view is absent or, for the typed ones, of another class, so layout
 * ids and fields must stay in step. unbind nulls every field and drops the target.
 */
package com.talsavia.book.rate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talsavia.book.R;

public class RateBaseDialog_ViewBinding implements Unbinder {
  private RateBaseDialog target;

  @UiThread
  public RateBaseDialog_ViewBinding(RateBaseDialog target, View source) {
    this.target = target;

    target.mContentImageForAnim = Utils.findRequiredViewAsType(source, R.id.content_image_for_anim, "field 'mContentImageForAnim'", ImageView.class);
    target.mContentImage = Utils.findRequiredViewAsType(source, R.id.content_image, "field 'mContentImage'", ImageView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'mContentTv'", TextView.class);
    // mButtonContent is kept as a plain View, so no type cast is checked for it.
    target.mButtonContent = Utils.findRequiredView(source, R.id.button_content, "field 'mButtonContent'");
    target.mDivider1 = Utils.findRequiredViewAsType(source, R.id.divider1, "field 'mDivider1'", ImageView.class);
    target.mLater = Utils.findRequiredViewAsType(source, R.id.later, "field 'mLater'", TextView.class);
    target.mDivider2 = Utils.findRequiredViewAsType(source, R.id.divider2, "field 'mDivider2'", ImageView.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RateBaseDialog target = this.target;
    // A second unbind fails fast instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentImageForAnim = null;
    target.mContentImage = null;
    target.mContentTv = null;
    target.mButtonContent = null;
    target.mDivider1 = null;
    target.mLater = null;
    target.mDivider2 = null;
    target.mOk = null;
  }
}
