package com.talsavia.common.util;

import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user's feedback: through the system's feedback app (the handler of ACTION_APP_ERROR)
 * or by e-mail.
 */
public class FeedbackHelper {

    private static boolean canHandle(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static Intent emailIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    }

    public static boolean hasFeedbackApp(Context context) {
        return canHandle(context, new Intent(Intent.ACTION_APP_ERROR));
    }

    public static boolean hasEmailClient(Context context) {
        return canHandle(context, emailIntent());
    }

    public static void openFeedbackApp(Context context) {
        ApplicationErrorReport report = new ApplicationErrorReport();
        report.packageName = context.getPackageName();
        report.processName = context.getApplicationInfo().processName;
        report.time = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_APP_ERROR);
        intent.putExtra(Intent.EXTRA_BUG_REPORT, report);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens an e-mail client on a new message with the given subject, and the given text when it
     * is not null.
     */
    public static void sendFeedbackEmail(Context context, String text, String subject) {
        Intent intent = emailIntent();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
