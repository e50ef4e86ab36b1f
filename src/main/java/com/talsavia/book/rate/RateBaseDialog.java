/*
 * Bottom-anchored, full-width dialog that shows an image, a line of text and two buttons, and
 * animates them in. showDialog opens the window with text and buttons hidden and, 400 ms later,
 * runs showContent, which scales and fades the text in and then fades the buttons in. The
 * chainable setters replace the image, text, button labels and click listener in place, so one
 * instance can step through several pages, with animateContentImage cross-fading from the old
 * image to the new one. Button clicks go to whichever ActionListener is set when the click
 * happens.
 */
package com.talsavia.book.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.handler.TaskHandler;
import com.talsavia.book.R;
import com.talsavia.book.util.DimenUtil;

public class RateBaseDialog extends Dialog implements View.OnClickListener {
    private final TaskHandler handler;
    private final Runnable showContentTask;
    /**
     * Built once in the constructor and restarted by each showContent call: the text animation
     * runs first, then the buttons animation.
     */
    private AnimatorSet enterAnimator;


    @BindView(R.id.content_image_for_anim)
        ImageView mContentImageForAnim;
        @BindView(R.id.content_image)
        ImageView mContentImage;
        @BindView(R.id.content_tv)
        TextView mContentTv;
        @BindView(R.id.button_content)
        View mButtonContent;
        @BindView(R.id.divider1)
        ImageView mDivider1;
        @BindView(R.id.later)
        TextView mLater;
        @BindView(R.id.divider2)
        ImageView mDivider2;
        @BindView(R.id.ok)
        TextView mOk;

    /**
     * Drawable id currently shown in mContentImage; 0 means none has been set yet, and
     * animateContentImage then skips the cross-fade.
     */
    private int contentImageRes;
    private ActionListener listener;

    public interface ActionListener {
        void onLater(Dialog dialog);

        void onOk(Dialog dialog);
    }

    public RateBaseDialog(Context context) {
        super(context, R.style.DialogNoBg);
        setContentView(R.layout.dialog_rate);
        // Binding has to come before any view field is used below, because the fields are null
        // until then.
        ButterKnife.bind(this);
        mLater.setOnClickListener(this);
        mOk.setOnClickListener(this);

        this.handler = new TaskHandler();
        showContentTask = new Runnable() {
            public void run() {
                showContent();
            }
        };
        enterAnimator = new AnimatorSet();
        ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(mContentTv,
                PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f),
                PropertyValuesHolder.ofFloat("translationY", -DimenUtil.dpToPx(40f), 0f),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
        );
        textAnimator.setDuration(400);
        ObjectAnimator buttonsAnimator = ObjectAnimator.ofPropertyValuesHolder(mButtonContent,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        buttonsAnimator.setDuration(250);
        buttonsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Buttons stay INVISIBLE while the text animates and become visible only when
                // their own fade starts, from alpha 0.
                mButtonContent.setVisibility(View.VISIBLE);
            }
        });
        enterAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        // Played one after the other, the two take 400 + 250 = 650 ms in all; the interpolator set
        // on the AnimatorSet applies to both child animators.
        enterAnimator.playSequentially(textAnimator, buttonsAnimator);
    }

    public RateBaseDialog setContentImage(int imageRes) {
        contentImageRes = imageRes;
        mContentImage.setImageResource(imageRes);
        return this;
    }

    public RateBaseDialog setButtonTexts(int negativeText, int positiveText) {
        mLater.setText(negativeText);
        mOk.setText(positiveText);
        return this;
    }

    public RateBaseDialog setActionListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void showContent() {
        // Resetting visibility here lets this be called again on an open dialog to replay the
        // entry animation for new text.
        mContentTv.setVisibility(View.VISIBLE);
        mButtonContent.setVisibility(View.INVISIBLE);
        enterAnimator.start();
    }

    public RateBaseDialog setContentText(int resId) {
        mContentTv.setText(resId);
        return this;
    }

    public void showDialog() {
        mContentTv.setVisibility(View.INVISIBLE);
        mButtonContent.setVisibility(View.INVISIBLE);
        super.show();
        // Content appears only after the delay, so the window animation runs first;
        // onDetachedFromWindow drops the task if the dialog goes away sooner.
        handler.postDelayed(showContentTask, 400L);
    }

    public void animateContentImage(int newImage) {
        // With no previous image to fade from, the new one is simply set.
        if (contentImageRes == 0) {
            setContentImage(newImage);
            return;
        }

        // The overlay view takes the old image and the main view the new one, so fading the
        // overlay out while fading the main view in reads as a cross-fade.
        mContentImageForAnim.setImageResource(contentImageRes);
        mContentImage.setImageResource(newImage);
        contentImageRes = newImage;

        mContentImageForAnim.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(650);
        set.setInterpolator(new LinearOutSlowInInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(mContentImageForAnim, "alpha", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(mContentImage, "alpha", 0.0F, 1.0F)
        );
        // The overlay is hidden whether the animation ends or is cancelled, so it does not stay
        // stacked over the new image.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContentImageForAnim.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mContentImageForAnim.setVisibility(View.INVISIBLE);
            }
        });
        set.start();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while no listener is set are ignored.
        if (view.getId() == R.id.later) {
            if (listener != null) {
                listener.onLater(this);
            }
        } else if (view.getId() == R.id.ok) {
            if (listener != null) {
                listener.onOk(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window spans the full display width and sits at the bottom of the screen.
        lp.width = d.getWidth();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.popupDialogAnim);

        int dividerHeight = DimenUtil.dpToPx(0.5f);
        // Half a dp can round to 0 px on low-density screens, so the divider is held at a minimum
        // of 1 px to stay visible.
        if (dividerHeight < 1) dividerHeight = 1;
        mDivider1.getLayoutParams().height = dividerHeight;
        // The first divider is a horizontal line, so its height is set; the second separates the
        // two buttons, so its width is set.
        mDivider2.getLayoutParams().width = dividerHeight;

    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels a pending showContent so it does not run on a dialog that is no longer attached.
        handler.removeCallbacks(showContentTask);
        super.onDetachedFromWindow();
    }
}
