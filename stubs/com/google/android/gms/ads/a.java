/*
 * Stand-in for the ad SDK's ad listener (not the real SDK): a() loaded, a(int) failed to load,
 * b() closed, c() left the application, d() opened. Every callback does nothing by default.
 */
package com.google.android.gms.ads;

public abstract class a {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
