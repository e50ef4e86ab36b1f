/*
 * Drives the app through three screens under Robolectric, saving a picture of each. Each next
 * activity is built from the Intent the previous one started, read with getNextStartedActivity, so
 * every step depends on the earlier screen having launched the next. screenshot calls layOut first
 * so the window has a real size before it is drawn into a bitmap.
 */
package com.talsavia.realapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talsavia.book.readpage.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app from its launcher, SplashActivity, to the bookshelf and
 * on into the reader with the first book, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        AppStartTest.awaitAppInit();
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        screenshot(splash, "1-splash");
        // Runs the main-looper tasks due within the next three seconds, so any delayed launch from
        // the splash fires before its Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent toShelf = shadowOf(splash).getNextStartedActivity();
        Activity shelf = Robolectric.buildActivity(AppMainActivity.class, toShelf).setup().get();
        RecyclerView grid = shelf.findViewById(com.talsavia.book.R.id.grid_shelves);
        // Lays the shelf out first, so the grid has child views to wait on.
        layOut(shelf);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cover = grid.getChildAt(i).findViewById(com.talsavia.book.R.id.book_cover);
            // Waits at most 200 × 20 ms = 4 s per cover; sleeping gives background loading time,
            // and idling delivers work posted back to the main thread.
            for (int wait = 0; wait < 200 && cover.getDrawable() == null; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        screenshot(shelf, "2-shelf");

        // Position 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.talsavia.book.R.id.book_cover_click).performClick();
        Intent toReader = shadowOf(shelf).getNextStartedActivity();
        Activity reader = Robolectric.buildActivity(ReadActivity.class, toReader).setup().get();
        AppStartTest.awaitAppInit();
        screenshot(reader, "3-reader");
    }

    /** Measures and lays the window out at the screen's size. */
    private static View layOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // With the w360dp-h640dp-xhdpi config (density 2) this is 720 × 1280 px; EXACTLY forces
        // the root to that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** Draws the laid-out window into a PNG under target/screens/. */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = layOut(activity);
        // Without layOut the root would be 0 × 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
