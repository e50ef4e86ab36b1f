/*
 * Runs the main shelf screen under Robolectric against the books that exist after app start,
 * checking the order and content of the book cells, the back-press quit hint, and the drawer's
 * header and menu actions. Each test waits for app init first, and afterwards book 3 is put back
 * to its starting fields so that changes made here do not leak into later tests.
 */
package com.talsavia.book.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.readpage.ReadActivity;
import com.talsavia.realapp.AppMainActivity;
import com.talsavia.realapp.AppStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private Book boat;

    @Before
    public void waitForBooks() throws Exception {
        AppStartTest.awaitAppInit();
        // Book id 3 is the one titled The Paper Boat on the shelf.
        boat = BookManager.getInstance().getBook(3);
    }

    @After
    public void restoreBook() {
        boat.setLastReadTime(0);
        boat.setLastReadPercent(0);
        boat.setNew(true);
        boat.setAuthor("Mira Lane");
    }

    private static AppMainActivity openShelf() {
        AppMainActivity shelf = Robolectric.setupActivity(AppMainActivity.class);
        // Runs the tasks queued on the main looper during setup, so the grid is filled before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void shelfListsBooksLastReadFirstAndOpensTheTappedOne() throws Exception {
        // Reading this book most recently moves it to the first cell; the empty author and the
        // cleared new flag must hide its author line and its tip.
        boat.setLastReadTime(System.currentTimeMillis());
        boat.setLastReadPercent(42.9f);
        boat.setNew(false);
        boat.setAuthor("");
        AppMainActivity shelf = openShelf();
        RecyclerView grid = shelf.findViewById(R.id.grid_shelves);
        assertEquals(3, grid.getChildCount());

        View first = grid.getChildAt(0);
        assertEquals("The Paper Boat", text(first, R.id.book_title));
        // 42.9 shows as 42, so the percent is cut down rather than rounded.
        assertEquals("Read 42%", text(first, R.id.book_state));
        assertEquals(View.GONE, first.findViewById(R.id.book_author).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.book_tip).getVisibility());
        View second = grid.getChildAt(1);
        assertEquals("山间小站", text(second, R.id.book_title));
        assertEquals("林晓舟", text(second, R.id.book_author));
        assertEquals("Read 0%", text(second, R.id.book_state));
        // The second book keeps its starting state, so it shows 0% and its tip.
        assertEquals(View.VISIBLE, second.findViewById(R.id.book_tip).getVisibility());

        // Glide loads the cover from the assets; the cover keeps the cell's 3:4 ratio.
        ImageView cover = first.findViewById(R.id.book_cover);
        // Polls up to 200 times, 20 ms apart (about 4 seconds), idling the looper each time so the
        // loaded image can be posted to the view.
        for (int i = 0; i < 200 && cover.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cover.getDrawable());
        assertTrue(cover.getWidth() > 0);
        // Height is width divided by 0.75 and truncated, so a 300 px wide cover must be 400 px
        // high.
        assertEquals((int) (cover.getWidth() / 0.75f), cover.getHeight());

        ViewGroup banner = shelf.findViewById(R.id.adcontent);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        first.findViewById(R.id.book_cover_click).performClick();
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The started intent carries the tapped book's id under bookid.
        assertEquals(3, read.getIntExtra("bookid", -1));
    }

    @Test
    public void backShowsTheHintThenQuitsWithinTheWindow() throws Exception {
        AppMainActivity shelf = openShelf();
        String hint = shelf.getString(R.string.click_again_to_quit);
        shelf.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isFinishing());

        // The window is measured on the wall clock.
        Thread.sleep(2600);
        // Clearing the toasts makes the next assertion see a toast shown by this press rather than
        // by the first one.
        ShadowToast.reset();
        // After 2600 ms the earlier press no longer counts, so this press only shows the hint
        // again.
        shelf.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isFinishing());

        // Pressed straight after the last one, inside the window, this press finishes the
        // activity.
        shelf.onBackPressed();
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void drawerShowsNameAndVersionAndOpensStoreAndLaw() {
        AppMainActivity shelf = openShelf();
        ((DrawerLayout) shelf.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = shelf.findViewById(R.id.nav_view);
        assertEquals(shelf.getString(R.string.app_name), text(nav.getHeaderView(0), R.id.nav_title));
        Menu menu = nav.getMenu();
        assertEquals("Version 1.1.0", menu.findItem(R.id.nav_version).getTitle().toString());

        // Rating and the version item both open the store page of the app's package through its
        // market URI.
        for (int item : new int[]{R.id.nav_rate_us, R.id.nav_version}) {
            menu.performIdentifierAction(item, 0);
            Intent store = shadowOf(shelf).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.talsavia.realapp", store.getDataString());
        }

        menu.performIdentifierAction(R.id.law, 0);
        Intent lawIntent = shadowOf(shelf).getNextStartedActivity();
        // The law screen is built from the intent that the menu action started, then closed
        // through the toolbar's image buttons, which hold its navigation icon.
        LawDeclareActivity law = Robolectric.buildActivity(LawDeclareActivity.class, lawIntent).setup().get();
        Toolbar toolbar = law.findViewById(R.id.toolbar);
        assertEquals(law.getString(R.string.law_declare), toolbar.getTitle().toString());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(law.isFinishing());
    }
}
