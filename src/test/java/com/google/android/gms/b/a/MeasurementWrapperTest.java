package com.google.android.gms.b.a;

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
public class MeasurementWrapperTest {

    @Test
    public void callsAnswerFromEarlierState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        a m = a.a(activity, "app-1", "inst-1", "app", null);
        assertEquals("app-1", m.f());
        assertEquals("inst-1", m.c());

        Bundle params = new Bundle();
        params.putString("book", "b1");
        m.a("app", "open_book", params);
        Bundle logged = m.b(new Bundle());
        long next = m.e();
        assertTrue(logged.getLong("id") > 1 && next > logged.getLong("id"));

        m.a("app", "font_size", (Object) 20L);
        m.a("app", "font_face", (Object) "serif");
        m.a("app", "theme", (Object) "night");
        Map<String, Object> fonts = m.a("app", "font_", false);
        assertEquals(2, fonts.size());
        assertEquals(20L, fonts.get("font_size"));
        m.a("app", "font_size", (Object) null);
        assertEquals(1, m.a("app", "font_", false).size());
        assertEquals(2, m.a(null, null, false).size());

        Bundle cond = new Bundle();
        cond.putString("origin", "app");
        cond.putString("name", "trial");
        cond.putString("value", "on");
        m.a(cond);
        assertEquals("on", m.a("app", "trial").get(0).getString("value"));
        assertEquals(0, m.a("other", "trial").size());
        m.b("trial", "app", null);
        assertEquals(0, m.a("app", null).size());

        assertNull(m.a());
        m.a(activity, "shelf", null);
        assertEquals("shelf", m.a());
        assertEquals(Activity.class.getName(), m.b());
        m.a(activity, "reader", "ReadActivity");
        assertEquals("reader", m.a());
        assertEquals("ReadActivity", m.b());
    }
}
