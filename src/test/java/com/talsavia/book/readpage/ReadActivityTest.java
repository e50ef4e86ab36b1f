/*
 * Drives ReadActivity with native graphics. The tests cover opening at a saved offset with title,
 * clock, parsing notice and page footer; turning pages with taps, swipes and volume keys, with
 * toasts at both ends; saving progress on pause and resuming from it; and the three page-turn
 * animation modes. open() sets the book's last position, starts the reader as a shelf activity
 * does, and stores the shared ReaderController that every assertion reads. TextPagerTest.await is
 * used to let background parsing and saving finish, and private fields of PageBitmap and
 * PageWidget are read by reflection.
 */
package com.talsavia.book.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.talsavia.book.reader.layout.TextPagerTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageBitmap;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.PageWidget;
import com.talsavia.book.reader.ReaderController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {

    private ReaderController reader;

    private ActivityController<ReadActivity> open(int bookId, int lastPos) throws Exception {
        // Waits for app start so BookManager holds the book. The intent that ReadActivity.launch
        // started is then captured and used to build the reader.
        await();
        BookManager.getInstance().getBook(bookId).setLastPos(lastPos);
        // started as the shelf starts it
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadActivity.launch(shelf, bookId);
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup();
        reader = ReaderController.getInstance(0, 0);
        return c;
    }

    private int start() {
        // The byte offset where the current page starts; comparing it before and after an action
        // shows whether a page turned, and in which direction.
        return reader.currentPage().getPosition().getStart();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the name must be declared on
        // its runtime class and not on a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void touch(PageWidget w, float x0, float x1) {
        // x0 and x1 are fractions of the widget width at half its height. Equal values make a tap
        // and different values make a swipe from x0 to x1.
        float y = w.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w.getWidth(), y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1 * w.getWidth(), y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1 * w.getWidth(), y, 0));
    }

    private static void key(ReadActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void opensAtSavedPositionWithTitleClockAndPageFooter() throws Exception {
        // GBK book, saved on the first line of chapter 2's first paragraph
        ActivityController<ReadActivity> c = open(1, 790);
        PageBitmap page = reader.currentPage();
        // Offset 790 must fall inside the first page shown. That page carries the chapter title
        // and an HH:MM clock, and its footer shows the parsing notice until the background parse
        // is done.
        assertTrue(start() <= 790 && 790 < page.getPosition().getEnd());
        assertEquals("第二章　站长", field(page, "title"));
        assertTrue(((String) field(page, "timeText")).matches("\\d\\d:\\d\\d"));
        assertEquals(c.get().getString(R.string.reading_page_parsing), field(page, "parsingText"));
        assertTrue(reader.getContentText(true).startsWith("值班室很小"));
        await();
        assertTrue(reader.getPageCount() > 1);
        // Once parsing is done, the footer reads page number over the total page count.
        assertTrue(((String) field(reader.currentPage(), "pageText")).matches("\\d+/" + reader.getPageCount()));
        // The first reader is torn down before the second book opens in the same shared
        // controller.
        c.pause().stop().destroy();

        // UTF-8 book from its start
        open(2, 0);
        assertEquals("第一篇到岛三月七日", reader.getContentText(true).substring(0, 9));
    }

    @Test
    public void tapsSwipesAndVolumeKeysTurnPagesWithToastsAtTheEnds() throws Exception {
        ReadActivity a = open(3, 0).get();
        PageWidget w = a.findViewById(R.id.reading_pagewidget);
        int first = start();
        // A tap on the right goes forward and a tap on the left goes back. A right-to-left swipe
        // goes forward and a left-to-right swipe goes back.
        touch(w, 0.9f, 0.9f);
        int second = start();
        assertTrue(second > first);
        touch(w, 0.1f, 0.1f);
        assertEquals(first, start());
        touch(w, 0.8f, 0.2f);
        assertEquals(second, start());
        touch(w, 0.2f, 0.8f);
        assertEquals(first, start());
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(second, start());
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // From the second page, the first volume-up returns to the first page and the second shows
        // the first-page toast without moving.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(first, start());
        assertEquals(a.getString(R.string.first_page_alert), ShadowToast.getTextOfLatestToast());
        String last = a.getString(R.string.last_page_alert);
        // Up to 40 volume-down presses are sent, stopping once the last-page toast appears;
        // progress must then be 100 percent.
        for (int i = 0; i < 40 && !last.equals(ShadowToast.getTextOfLatestToast()); i++) {
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(last, ShadowToast.getTextOfLatestToast());
        assertEquals(100, reader.getProgressPercent());
    }

    @Test
    public void leavingSavesProgressAndReopeningResumes() throws Exception {
        ActivityController<ReadActivity> c = open(2, 0);
        await();
        key(c.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        key(c.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        int start = start();
        int percent = reader.getProgressPercent();
        // Pausing saves progress, and await lets the write finish. Two turns from page 1 are
        // stored as last page 3, with the same start offset and percent, a read time, and the new
        // flag cleared.
        c.pause();
        await();
        Book saved = null;
        for (Book b : DBService.getAllBook()) if (b.getId() == 2) saved = b;
        assertEquals(start, saved.getLastPos());
        assertEquals(3, saved.getLastPage());
        assertEquals(percent, saved.getLastReadPercent(), 0);
        assertTrue(saved.getLastReadTime() > 0);
        assertFalse(saved.isNew());
        c.stop().destroy();

        // Reopening with the saved offset must land on the same page start.
        open(2, saved.getLastPos());
        assertEquals(start, start());
    }

    @Test
    public void everyPageModeTurnsItsOwnWayAndLandsOnTheSamePage() throws Exception {
        ReadActivity a = open(1, 0).get();
        PageWidget w = a.findViewById(R.id.reading_pagewidget);
        PageLayout layout = PageLayout.getInstanceFromContext(a);
        Bitmap[] frames = new Bitmap[3];
        int[] landed = new int[3];
        // For each of modes 0 to 2, the reader is reset to page 0 and turned twice. The frame is
        // captured with the second turn's animator at half way, and redraw() lets the page land.
        // All modes must land on the same page past the first, while every pair of half-way frames
        // must differ.
        for (int mode = 0; mode < 3; mode++) {
            layout.setAnimType(mode);
            a.onPageModeChanged(mode);
            reader.goToPage(0);
            w.refresh(true);
            w.nextPage();
            w.nextPage();
            // the second turn drawn half way
            ((ValueAnimator) field(w, "animator")).setCurrentFraction(0.5f);
            frames[mode] = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
            w.draw(new Canvas(frames[mode]));
            w.redraw();
            landed[mode] = start();
        }
        assertNotEquals(0, landed[0]);
        assertEquals(landed[0], landed[1]);
        assertEquals(landed[0], landed[2]);
        assertFalse(frames[0].sameAs(frames[1]) || frames[1].sameAs(frames[2]) || frames[0].sameAs(frames[2]));
        Bitmap still = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(still));
        // The still frame drawn after landing must differ from the mid-turn frame of mode 0.
        assertFalse(still.sameAs(frames[0]));
        // PageLayout is shared beyond this activity, so its animation type is set back to 1.
        layout.setAnimType(1);
    }
}
