package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's measurement service: a plain in-memory store, not the real service; it
 * sends nothing anywhere. It holds only the members the wrapper
 * com.google.android.gms.measurement.api.AppMeasurementSdk calls. Events are kept as bundles with the keys "origin", "name", "params" and "id"; a
 * conditional user property is a bundle with at least "origin" and "name" (and usually "value").
 */
public class MeasurementStore {
    /** How many user properties one origin may hold; further names are dropped. */
    private static final int MAX_USER_PROPERTIES = 25;

    private final String appId;
    private final String appInstanceId;
    private final String origin;
    private final List<Bundle> events = new ArrayList<Bundle>();
    /** origin -> (name -> {value, set by the app}) */
    private final Map<String, Map<String, Object[]>> userProperties = new HashMap<String, Map<String, Object[]>>();
    private final List<Bundle> conditionalProperties = new ArrayList<Bundle>();
    private final Map<String, Long> adUnitsExposed = new HashMap<String, Long>();
    private String screenName;
    private String screenClass;
    private long lastEventId;

    private MeasurementStore(String appId, String appInstanceId, String origin) {
        this.appId = appId;
        this.appInstanceId = appInstanceId;
        this.origin = origin;
    }

    public static MeasurementStore create(Context context, String appId, String appInstanceId, String origin, Bundle bundle) {
        return new MeasurementStore(appId, appInstanceId, origin);
    }

    public AppMeasurementSdk getSdk() {
        return new AppMeasurementSdk(this);
    }

    /** The app id it was created with. */
    public String getAppId() {
        return appId;
    }

    /** The app instance id it was created with. */
    public String getAppInstanceId() {
        return appInstanceId;
    }

    /** The origin it was created with. */
    public String getOrigin() {
        return origin;
    }

    /** Current screen name, null until a screen is set. */
    public synchronized String getCurrentScreenName() {
        return screenName;
    }

    /** Current screen class: the given override, else the activity's class. */
    public synchronized String getCurrentScreenClass() {
        return screenClass;
    }

    public synchronized void setCurrentScreen(Activity activity, String name, String className) {
        screenName = name;
        screenClass = className != null ? className : activity.getClass().getName();
    }

    /** A new event id, larger than every id given before. */
    public synchronized long generateEventId() {
        return ++lastEventId;
    }

    /** Logs an event. */
    public void logEvent(String origin, String name, Bundle params) {
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        event.putBundle("params", params == null ? new Bundle() : new Bundle(params));
        performAction(event, false);
    }

    /** Logs an event given as a bundle; with reply set, returns the stored event with its id. */
    public synchronized Bundle performAction(Bundle event, boolean reply) {
        Bundle stored = new Bundle(event);
        stored.putLong("id", generateEventId());
        events.add(stored);
        return reply ? new Bundle(stored) : null;
    }

    /** Sets a user property; a null value removes it. */
    public synchronized void setUserProperty(String origin, String name, Object value, boolean setByApp) {
        Map<String, Object[]> props = userProperties.get(origin);
        if (props == null) {
            props = new LinkedHashMap<String, Object[]>();
            userProperties.put(origin, props);
        }
        if (value == null) {
            props.remove(name);
        } else if (props.containsKey(name) || props.size() < getMaxUserProperties(origin)) {
            props.put(name, new Object[]{value, setByApp});
        }
    }

    /**
     * User properties of an origin (null: all origins) whose names start with the prefix (null:
     * all); those not set by the app only when internal ones are asked for.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String prefix, boolean withInternal) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Map<String, Object[]>> byOrigin : userProperties.entrySet()) {
            if (origin != null && !origin.equals(byOrigin.getKey())) {
                continue;
            }
            for (Map.Entry<String, Object[]> prop : byOrigin.getValue().entrySet()) {
                boolean setByApp = (Boolean) prop.getValue()[1];
                if ((prefix == null || prop.getKey().startsWith(prefix)) && (setByApp || withInternal)) {
                    result.put(prop.getKey(), prop.getValue()[0]);
                }
            }
        }
        return result;
    }

    /** The maximum number of user properties the named origin may hold. */
    public int getMaxUserProperties(String origin) {
        return MAX_USER_PROPERTIES;
    }

    /** Sets a conditional user property, replacing one with the same origin and name. */
    public synchronized void setConditionalUserProperty(Bundle property) {
        Bundle copy = new Bundle(property);
        for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
            Bundle old = conditionalProperties.get(i);
            if (TextUtils.equals(old.getString("origin"), copy.getString("origin"))
                    && TextUtils.equals(old.getString("name"), copy.getString("name"))) {
                conditionalProperties.remove(i);
            }
        }
        conditionalProperties.add(copy);
    }

    /** Clears the conditional user property of that name and origin (null: any origin). */
    public synchronized void clearConditionalUserProperty(String name, String origin, Bundle clearParams) {
        for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
            if (matches(conditionalProperties.get(i), origin, name)) {
                conditionalProperties.remove(i);
            }
        }
    }

    /** Conditional user properties of an origin and name; null matches any. */
    public synchronized List<Bundle> getConditionalUserProperties(String origin, String name) {
        List<Bundle> result = new ArrayList<Bundle>();
        for (Bundle property : conditionalProperties) {
            if (matches(property, origin, name)) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    private static boolean matches(Bundle property, String origin, String name) {
        return (origin == null || origin.equals(property.getString("origin")))
                && (name == null || name.equals(property.getString("name")));
    }

    /** Begins the exposure of an ad unit. */
    public synchronized void beginAdUnitExposure(String adUnit) {
        if (!adUnitsExposed.containsKey(adUnit)) {
            adUnitsExposed.put(adUnit, SystemClock.elapsedRealtime());
        }
    }

    /** Ends the exposure of an ad unit. */
    public synchronized void endAdUnitExposure(String adUnit) {
        adUnitsExposed.remove(adUnit);
    }
}
