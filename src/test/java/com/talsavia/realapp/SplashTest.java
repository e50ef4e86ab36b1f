/*
 * Starts the splash activities under Robolectric and checks the quote each shows, in simplified
 * script by default and traditional under zh-rTW. It also checks that each opens the shelf
 * activity exactly once, by its enter button or after three seconds, and finishes. Time passes
 * only when idle advances the main looper.
 */
package com.talsavia.realapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    // Every quote with its source holds at least one character of its own script.
    private static final String TRADITIONAL = ".*[龍終厲強堅勢無艱勞謙識蠱傳].*";
    private static final String SIMPLIFIED = ".*[龙终厉强坚势无艰劳谦识蛊传].*";

    private static String quote(Activity activity) {
        // Joins quote and source with a bar so one regex match covers both.
        return ((TextView) activity.findViewById(R.id.tv_sentence)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.tv_sentence_from)).getText();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertShelfOpenedOnce(Activity splash) {
        assertEquals(AppMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Five more seconds of looper time must not start the shelf a second time.
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void enterOpensTheShelfOnceAndCloses() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(quote(splash), quote(splash).matches(SIMPLIFIED));
        splash.findViewById(R.id.enter).performClick();
        assertShelfOpenedOnce(splash);
    }

    @Test
    public void timerOpensTheShelfOnceAfterThreeSeconds() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // At 2900 ms nothing has started; 100 ms more reach 3000 ms and the shelf opens.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertShelfOpenedOnce(splash);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanLocaleShowsTraditionalQuotes() {
        String quote = quote(Robolectric.setupActivity(SplashActivity.class));
        assertTrue(quote, quote.matches(TRADITIONAL));
        // The traditional quote must hold none of the simplified characters.
        assertFalse(quote, quote.matches(SIMPLIFIED));
    }

    @Test
    public void adsSplashShowsQuoteSwallowsBackAndOpensTheShelf() {
        SplashAdsActivity splash = Robolectric.setupActivity(SplashAdsActivity.class);
        assertTrue(quote(splash), quote(splash).matches(SIMPLIFIED));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, down and up, is swallowed; the splash waits for its own 3000 ms.
        assertFalse(splash.isFinishing());
        idle(3000);
        assertShelfOpenedOnce(splash);
    }
}
