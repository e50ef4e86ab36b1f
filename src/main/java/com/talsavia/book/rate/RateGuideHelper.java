/*
 * Decides when to ask the user for a rating and runs a multi-page prompt inside one
 * RateBaseDialog. shouldShowRateDialog counts calls in preferences and allows the prompt once. On
 * the first page, the negative answer turns to a feedback page when a feedback app or email client
 * exists, and the positive answer turns to a store-rating page; each turn swaps text, buttons and
 * listener on the same dialog. Handlers that end the flow dismiss the dialog and clear the dialog
 * field, and onDismiss reports that field's state to a result listener if one is set.
 */
package com.talsavia.book.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talsavia.book.R;
import com.talsavia.common.pref.Preferences;
import com.talsavia.common.util.FeedbackHelper;
import com.talsavia.common.util.AppStoreUtil;

public class RateGuideHelper implements DialogInterface.OnDismissListener {
    private Context context;
    private RateBaseDialog dialog;
    /**
     * Set to true by every button handler.
     */
    private boolean actionTaken;

    public RateGuideHelper(Context context) {
        this.context = context;
    }


    public static boolean shouldShowRateDialog() {
        if (Preferences.getInstance().getBoolean("KEY_RATE_PAGE_ALREADY_SHOW", false)) {
            return false;
        }
        // Worked case: the stored count goes 1, 2, 3 on the first three calls; the fourth computes
        // 4, returns true and sets the flag, so every later call returns false at once.
        int countOfLaunch = Preferences.getInstance().getInt("KEY_RATE_PAGE_COUNT", 0) + 1;
        if (countOfLaunch >= 4) {
            Preferences.getInstance().setBoolean("KEY_RATE_PAGE_ALREADY_SHOW", true);
            return true;
        } else {
            Preferences.getInstance().setInt("KEY_RATE_PAGE_COUNT", countOfLaunch);
            return false;
        }
    }

    private final RateBaseDialog.ActionListener loveListener = new RateBaseDialog.ActionListener() {
        @Override
        public void onLater(Dialog dialog) {
            actionTaken = true;
            // With neither a feedback app nor an email client, the flow ends here instead of
            // showing the feedback page.
            if (FeedbackHelper.hasFeedbackApp(dialog.getContext()) || FeedbackHelper.hasEmailClient(dialog.getContext()))
                showFeedbackPage();
            else {
                dialog.dismiss();
                // Clearing the field means the next showRateDialog builds a fresh first page
                // instead of reshowing this one.
                RateGuideHelper.this.dialog = null;
            }
        }

        @Override
        public void onOk(Dialog dialog) {
            actionTaken = true;
            showStarPage();
        }
    };

    private final RateBaseDialog.ActionListener feedbackListener = new RateBaseDialog.ActionListener() {
        @Override
        public void onLater(Dialog dialog) {
            actionTaken = true;
            dialog.dismiss();
            RateGuideHelper.this.dialog = null;
        }

        @Override
        public void onOk(Dialog dialog) {
            actionTaken = true;
            // A feedback app is preferred; otherwise the email route is used, passing the
            // feedback_title string.
            if (FeedbackHelper.hasFeedbackApp(dialog.getContext()))
                FeedbackHelper.openFeedbackApp(dialog.getContext());
            else
                FeedbackHelper.sendFeedbackEmail(dialog.getContext(), null, dialog.getContext().getResources().getString(R.string.feedback_title));
            dialog.dismiss();
            RateGuideHelper.this.dialog = null;
        }
    };

    private final RateBaseDialog.ActionListener starListener = new RateBaseDialog.ActionListener() {
        @Override
        public void onLater(Dialog dialog) {
            actionTaken = true;
            dialog.dismiss();
            RateGuideHelper.this.dialog = null;
        }

        @Override
        public void onOk(Dialog dialog) {
            actionTaken = true;
            AppStoreUtil.openAppStore(context);
            dialog.dismiss();
            RateGuideHelper.this.dialog = null;
        }
    };

    private void createDialog() {
        dialog = new RateBaseDialog(context);
        // Touching outside closes the dialog but leaves the field set, so a later showRateDialog
        // reopens the same page.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog
                .setContentImage(R.drawable.ic_rate_love)
                .setContentText(R.string.rate_love_content)
                .setButtonTexts(R.string.rate_love_btn_negative, R.string.ok_positive)
                .setActionListener(loveListener)
                .showDialog();
    }

    private void showFeedbackPage() {
        if (dialog == null) return;

        dialog
                .setContentText(R.string.rate_feedback_content)
                .setButtonTexts(R.string.later, R.string.rate_feedback_btn_positive)
                .setActionListener(feedbackListener);

        dialog.animateContentImage(R.drawable.ic_rate_feedback);
        // showContent replays the text and button entry animation, so each new page appears the
        // same way as the first one.
        dialog.showContent();
    }

    private void showStarPage() {
        if (dialog == null) return;

        dialog
                .setContentText(R.string.rate_star_content)
                .setButtonTexts(R.string.later, R.string.rate_star_btn_positive)
                .setActionListener(starListener);

        dialog.animateContentImage(R.drawable.ic_rate_star);
        dialog.showContent();
    }

    public void showRateDialog() {
        if (isDialogShowing()) return;

        // A dialog kept after an outside-touch dismissal is reshown with plain show(), keeping its
        // current page and skipping the delayed entry animation.
        if (dialog != null)
            dialog.show();
        else
            createDialog();
    }


    public interface ResultListener {
        void onResult(boolean ok);
    }

    private ResultListener listener;

    boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // Dropping the reference makes the next showRateDialog start over from the first page.
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (listener != null) {
            // Reports whether the dialog field has been cleared when this callback runs; the
            // action handlers and dismissDialog clear it, while a dismissal by touching outside
            // leaves it set.
            listener.onResult(dialog == null);
        }
    }
}
