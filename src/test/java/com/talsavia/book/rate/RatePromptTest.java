/*
 * Checks the rating prompt shown by the shelf activity under Robolectric. It stays hidden for the
 * first three launches and appears on the fourth. It then moves from a "love" step to a "star"
 * step and ends by opening a market details link, and it does not come back on a fifth launch. The
 * second test calls RateGuideHelper directly and shows that "later" leads to a feedback mail step
 * only when some activity can handle a mailto SENDTO intent. The first test depends on launches
 * being counted across activity setups, so the order of its launches matters.
 */
package com.talsavia.book.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.realapp.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * Builds the activity through create, start and resume, then idles the main looper so that
     * anything the shelf posted while starting, such as showing the prompt, has run before the
     * caller looks for dialogs.
     */
    private static AppMainActivity launchShelf() {
        AppMainActivity shelf = Robolectric.setupActivity(AppMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    /**
     * The same dialog swaps this text as the prompt moves between steps, so comparing it against a
     * string resource tells which step is on screen.
     */
    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void promptShowsOnTheFourthLaunchOnlyAndLeadsToTheStore() {
        // getLatestDialog staying null means no dialog was shown at all during these three
        // launches, not just that one was dismissed.
        for (int i = 0; i < 3; i++) {
            launchShelf();
            assertNull(ShadowDialog.getLatestDialog());
        }
        Activity shelf = launchShelf();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shelf.getString(R.string.rate_love_content), content(dialog));
        // Pressing ok on the first step keeps the dialog open and changes its content instead of
        // closing it.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(shelf.getString(R.string.rate_star_content), content(dialog));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The second ok closes the dialog and starts a VIEW intent whose data is the market
        // details URI for the app's package id.
        Intent store = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talsavia.realapp", store.getDataString());

        // With the prompt already answered, a fifth launch must leave the count of shown dialogs
        // at the single one from the fourth launch.
        launchShelf();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterLeadsToFeedbackOnlyWhenMailCanBeSent() {
        Activity shelf = Robolectric.setupActivity(AppMainActivity.class);
        new RateGuideHelper(shelf).showRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No activity resolves a mail intent yet, so "later" just closes the dialog and starts
        // nothing.
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(shelf).getNextStartedActivity());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "mail.client";
        client.activityInfo.name = "mail.client.Compose";
        shadowOf(shelf.getPackageManager()).addResolveInfoForIntent(mail, client);
        new RateGuideHelper(shelf).showRateDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.later).performClick();
        // With a mail handler present, "later" keeps the dialog open on the feedback step, and its
        // ok starts a SENDTO intent with the feedback title as subject.
        assertEquals(shelf.getString(R.string.rate_feedback_content), content(dialog));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(shelf.getString(R.string.feedback_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
