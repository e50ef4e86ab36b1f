/*
 * Drives one AppMeasurementSdk instance through a single test of its ids, event logging and id
 * generation, plain and conditional user properties, and the current screen; each check relies on
 * the state that the calls before it left behind.
 */
package com.google.android.gms.measurement.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppMeasurementSdkTest {

    @Test
    public void callsAnswerFromEarlierState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppMeasurementSdk m = AppMeasurementSdk.getInstance(activity, "app-1", "inst-1", "app", null);
        assertEquals("app-1", m.getGmpAppId());
        assertEquals("inst-1", m.getAppInstanceId());

        Bundle params = new Bundle();
        params.putString("book", "b1");
        m.logEvent("app", "open_book", params);
        Bundle logged = m.performActionWithResponse(new Bundle());
        long next = m.generateEventId();
        // Both ids must grow: the id returned for the logged event must be above 1, and the next
        // generated id must be above that.
        assertTrue(logged.getLong("id") > 1 && next > logged.getLong("id"));

        m.setUserProperty("app", "font_size", 20L);
        m.setUserProperty("app", "font_face", "serif");
        m.setUserProperty("app", "theme", "night");
        // Filters by origin and name prefix, so font_size and font_face match and theme does not.
        Map<String, Object> fonts = m.getUserProperties("app", "font_", false);
        assertEquals(2, fonts.size());
        assertEquals(20L, fonts.get("font_size"));
        // Setting a property to null removes it, which leaves only font_face under the prefix and
        // two properties, font_face and theme, with no filter.
        m.setUserProperty("app", "font_size", null);
        assertEquals(1, m.getUserProperties("app", "font_", false).size());
        assertEquals(2, m.getUserProperties(null, null, false).size());

        Bundle cond = new Bundle();
        cond.putString("origin", "app");
        cond.putString("name", "trial");
        cond.putString("value", "on");
        m.setConditionalUserProperty(cond);
        assertEquals("on", m.getConditionalUserProperties("app", "trial").get(0).getString("value"));
        // Conditional properties are matched by origin as well as name, so another origin finds
        // none.
        assertEquals(0, m.getConditionalUserProperties("other", "trial").size());
        m.clearConditionalUserProperty("trial", "app", null);
        assertEquals(0, m.getConditionalUserProperties("app", null).size());

        assertNull(m.getCurrentScreenName());
        // With no class name given, the screen class falls back to the activity's class name.
        m.setCurrentScreen(activity, "shelf", null);
        assertEquals("shelf", m.getCurrentScreenName());
        assertEquals(Activity.class.getName(), m.getCurrentScreenClass());
        m.setCurrentScreen(activity, "reader", "ReadActivity");
        assertEquals("reader", m.getCurrentScreenName());
        assertEquals("ReadActivity", m.getCurrentScreenClass());
    }
}
