/*
 * Stand-in for the ad SDK's ad size (not the real SDK): d.a is the standard 320x50 dp banner.
 */
package com.google.android.gms.ads;

public final class d {
    public static final d a = new d(320, 50);

    private final int widthDp;
    private final int heightDp;

    public d(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }
}
