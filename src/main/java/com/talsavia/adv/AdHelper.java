/*
 * Sets up the Google Mobile Ads SDK once and places banner ads into a container the caller
 * supplies. init chooses the channel from the platform name, initializes the SDK for channel 1 and
 * then sets the initialized flag, so later calls return early. showBanner builds and loads a
 * banner only while channel is 1. Both fields are static, so every caller in the process shares
 * them.
 */
package com.talsavia.adv;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.talsavia.common.log.Logger;
import com.talsavia.common.util.Units;

public final class AdHelper {
    /**
     * Static and shared by all callers; showBanner and init both branch on this value.
     */
    private static int channel = 1;
    /**
     * Set only after SDK setup finishes, and from then on every init call returns at once.
     */
    private static boolean initialized = false;

    public static int getChannel() {
        return channel;
    }

    public static void showBanner(Activity activity, ViewGroup viewGroup) {
        if (channel == 1) {
            loadBanner(viewGroup);
        }
    }

    public static void attachAd(Activity activity, ViewGroup viewGroup, View view, AdCallback adCallback) {
    }

    private static void initAdSdk(Context context) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
    }

    /**
     * Synchronized together with the flag check, so concurrent callers initialize the SDK at most
     * once. A second call returns even when it passes a different platform name.
     */
    public static synchronized void init(Context context, String adPlatform) {
        if (initialized) {
            return;
        }
        // Any other platform name leaves channel at its current value.
        if ("Google".equals(adPlatform)) {
            channel = 1;
        }
        if (channel == 1) {
            initAdSdk(context);
        } else {
            initDefault(context);
        }
        initialized = true;
    }

    /**
     * Replaces the container's contents with a standard-size banner. It picks layout params to
     * match the container type so that centring and the 5dp top margin take effect, then starts an
     * asynchronous load whose outcome is only logged.
     */
    private static void loadBanner(ViewGroup viewGroup) {
        ViewGroup.LayoutParams layoutParams;
        AdView adView = new AdView(viewGroup.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER_HORIZONTAL;
            frameParams.topMargin = Units.dpToPx(5.0f);
            layoutParams = frameParams;
        } else if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParams.topMargin = Units.dpToPx(5.0f);
            layoutParams = relativeParams;
        } else {
            // Other container types get plain params, with no centring and no top margin.
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Earlier children, including any previous banner, are removed, so repeated calls leave a
        // single banner.
        viewGroup.removeAllViews();
        viewGroup.addView(adView, layoutParams);
        AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log("onAdFailedToLoad:" + errorCode);
            }
        });
        // The load starts only after the listener is attached, so the onAdLoaded and
        // onAdFailedToLoad callbacks can fire for this request.
        adView.loadAd(request);
    }

    private static void initDefault(Context context) {
    }
}
