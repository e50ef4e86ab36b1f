/*
 * Exposes measurement operations (events, user properties, conditional user properties, screen
 * tracking, ad-unit exposure, actions and ids) as public methods. Each method passes its arguments
 * straight to one MeasurementStore method and returns that method's result unchanged. The store
 * comes either from the constructor or, through getInstance, from a store created with a context,
 * app id, app instance id, origin and bundle. The size and nullness annotations on parameters
 * state limits, but the code here does not check them.
 */
package com.google.android.gms.measurement.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

import com.google.android.gms.internal.measurement.MeasurementStore;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the held MeasurementStore; it adds no state or checks
 * of its own.
 */
public class AppMeasurementSdk {
    /**
     * Set once by the constructor and read by every method, so a null store makes each call throw
     * NullPointerException.
     */
    private final MeasurementStore store;

    public AppMeasurementSdk(MeasurementStore impl) {
        this.store = impl;
    }

    /**
     * Static factory that builds a MeasurementStore from the given arguments and returns the
     * wrapper its getSdk() produces.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK"})
    public static AppMeasurementSdk getInstance(@NonNull Context context, @NonNull String appId, @NonNull String appInstanceId, @NonNull String origin, Bundle bundle) {
        // The returned wrapper is whatever getSdk() gives, not necessarily a new instance built
        // here.
        return MeasurementStore.create(context, appId, appInstanceId, origin, bundle).getSdk();
    }

    @Nullable
    public String getCurrentScreenName() {
        return this.store.getCurrentScreenName();
    }

    public List<Bundle> getConditionalUserProperties(@Nullable String source, @Nullable @Size(max =23, min =1) String name) {
        return this.store.getConditionalUserProperties(source, name);
    }

    public Map<String, Object> getUserProperties(@Nullable String source, @Nullable @Size(max =24, min =1) String name, boolean flag) {
        return this.store.getUserProperties(source, name, flag);
    }

    public void setCurrentScreen(@NonNull Activity activity, @Nullable @Size(max =36, min =1) String name, @Nullable @Size(max =36, min =1) String label) {
        this.store.setCurrentScreen(activity, name, label);
    }

    public void setConditionalUserProperty(@NonNull Bundle bundle) {
        this.store.setConditionalUserProperty(bundle);
    }

    public void beginAdUnitExposure(@NonNull @Size(min =1) String name) {
        this.store.beginAdUnitExposure(name);
    }

    public void logEvent(String source, String name, Bundle bundle) {
        this.store.logEvent(source, name, bundle);
    }

    /**
     * The store's fourth argument is always true from this method, so callers of this wrapper
     * cannot choose it.
     */
    public void setUserProperty(String source, String name, Object value) {
        this.store.setUserProperty(source, name, value, true);
    }

    /**
     * performActionWithResponse and performAction both forward to the same call and differ only in
     * the boolean passed, true here and false in performAction.
     */
    public Bundle performActionWithResponse(Bundle bundle) {
        return this.store.performAction(bundle, true);
    }

    @Nullable
    public String getCurrentScreenClass() {
        return this.store.getCurrentScreenClass();
    }

    public void endAdUnitExposure(@NonNull @Size(min =1) String name) {
        this.store.endAdUnitExposure(name);
    }

    public void clearConditionalUserProperty(@NonNull @Size(max =24, min =1) String name, @Nullable String source, @Nullable Bundle bundle) {
        this.store.clearConditionalUserProperty(name, source, bundle);
    }

    @WorkerThread
    public int getMaxUserProperties(@NonNull @Size(min =1) String name) {
        // @WorkerThread marks this as a call to keep off the main thread.
        return this.store.getMaxUserProperties(name);
    }

    @Nullable
    public String getAppInstanceId() {
        return this.store.getAppInstanceId();
    }

    public void performAction(Bundle bundle) {
        // The store returns a Bundle here too, as performActionWithResponse shows, but this method
        // discards it.
        this.store.performAction(bundle, false);
    }

    @Nullable
    public String getAppIdOrigin() {
        // The public name differs from the store's: this reads the store's getOrigin.
        return this.store.getOrigin();
    }

    public long generateEventId() {
        return this.store.generateEventId();
    }

    public String getGmpAppId() {
        // Likewise renamed: the GMP app id is the store's getAppId.
        return this.store.getAppId();
    }
}
