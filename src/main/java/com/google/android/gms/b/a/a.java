package com.google.android.gms.b.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

import com.google.android.gms.internal.measurement.l;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the held l instance; it adds no state or checks of its
 * own.
 */
public class a {
    private final l a;

    public a(l impl) {
        this.a = impl;
    }

    /**
     * Static factory that builds an l from the given arguments and returns the wrapper l.a()
     * produces.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK"})
    public static a a(@NonNull Context context, @NonNull String appId, @NonNull String appInstanceId, @NonNull String origin, Bundle bundle) {
        return l.a(context, appId, appInstanceId, origin, bundle).a();
    }

    @Nullable
    public String a() {
        return this.a.e();
    }

    /**
     * The Size annotations only document length limits; nothing here enforces them before
     * forwarding.
     */
    public List<Bundle> a(@Nullable String source, @Nullable @Size(max =23, min =1) String name) {
        return this.a.a(source, name);
    }

    public Map<String, Object> a(@Nullable String source, @Nullable @Size(max =24, min =1) String name, boolean flag) {
        return this.a.a(source, name, flag);
    }

    public void a(@NonNull Activity activity, @Nullable @Size(max =36, min =1) String name, @Nullable @Size(max =36, min =1) String label) {
        this.a.a(activity, name, label);
    }

    public void a(@NonNull Bundle bundle) {
        this.a.a(bundle);
    }

    public void a(@NonNull @Size(min =1) String name) {
        this.a.a(name);
    }

    public void a(String source, String name, Bundle bundle) {
        this.a.a(source, name, bundle);
    }

    /**
     * Always forwards with true as the extra flag; callers cannot choose it here.
     */
    public void a(String source, String name, Object value) {
        this.a.a(source, name, value, true);
    }

    /**
     * b and c both forward to the same call and differ only in the boolean passed, true here and
     * false in c.
     */
    public Bundle b(Bundle bundle) {
        return this.a.a(bundle, true);
    }

    @Nullable
    public String b() {
        return this.a.f();
    }

    public void b(@NonNull @Size(min =1) String name) {
        this.a.b(name);
    }

    public void b(@NonNull @Size(max =24, min =1) String name, @Nullable String source, @Nullable Bundle bundle) {
        this.a.b(name, source, bundle);
    }

    /**
     * Marked for a worker thread, so calling it on the main thread goes against the annotation.
     */
    @WorkerThread
    public int c(@NonNull @Size(min =1) String name) {
        return this.a.c(name);
    }

    @Nullable
    public String c() {
        return this.a.c();
    }

    public void c(Bundle bundle) {
        this.a.a(bundle, false);
    }

    @Nullable
    public String d() {
        return this.a.b();
    }

    public long e() {
        return this.a.d();
    }

    public String f() {
        return this.a.g();
    }
}
