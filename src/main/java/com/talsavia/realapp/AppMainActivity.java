/*
 * Main screen subclass that supplies the app's title and fills the banner container through
 * AdHelper; launch is the entry point used by the splash screens.
 */
package com.talsavia.realapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.adv.AdHelper;
import com.talsavia.book.mainpage.MainActivity;

public class AppMainActivity extends MainActivity {

    public static boolean launch(Activity fromActivity) {
        Intent i = new Intent();
        i.setClass(fromActivity, AppMainActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the calling activity from receiving onUserLeaveHint
        // for this switch; the method always returns true.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fromActivity.startActivity(i);
        return true;
    }

    @Override
    protected void loadBanner(RelativeLayout bannerLayout) {
        AdHelper.showBanner(this, bannerLayout);
    }

    @Override
    protected void setTitleText(TextView title) {
        title.setText(R.string.app_name);
    }
}
