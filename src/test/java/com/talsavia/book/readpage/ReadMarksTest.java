/*
 * Drives the reading screen of a Robolectric-started app through touches, clicks and
 * ReaderController calls, and checks bookmarks and excerpts in the open book, on screen and in the
 * database. open loads a book with its stored marks and excerpts and launches ReadActivity with
 * the intent a plain shelf activity sends. It also keeps the controller and the page geometry in
 * fields that touch, select and excerpt use to aim at a given line. Database writes run in the
 * background, so the tests call await before reading DBService.
 */
package com.talsavia.book.readpage;

import static com.talsavia.book.reader.layout.TextPagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.Summary;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.PageWidget;
import com.talsavia.book.reader.ReaderController;
import com.talsavia.book.reader.layout.Position;
import com.talsavia.book.reader.selector.Selection;
import com.talsavia.realapp.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadMarksTest {

    private ReaderController reader;
    private Book book;
    /**
     * Page geometry in pixels: left is the text's left margin, line the line height, and top the
     * middle of the first content line, so top + n * line is the vertical centre of line n.
     */
    private float left, top, line;

    /** The book as a started app reads it from the database, opened from the shelf. */
    private ActivityController<ReadActivity> open(int bookId) throws Exception {
        // The book and its stored marks are read only after the app's start-up work has copied the
        // database.
        AppStartTest.awaitAppInit();
        book = BookManager.getInstance().getWholeBook(bookId);
        book.setMarks(DBService.getAllMark(book));
        book.setSummaries(DBService.getAllSummary(book));
        // Starting at offset 0 makes the first page, and so the lines the touches aim at, the same
        // on every run.
        book.setLastPos(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity stands in as the shelf; its recorded intent then starts ReadActivity,
        // so the reader gets the extras launch builds.
        ReadActivity.launch(shelf, bookId);
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup();
        // Fetched after the activity is set up.
        reader = ReaderController.getInstance(0, 0);
        PageLayout layout = PageLayout.getInstanceFromContext(c.get());
        left = layout.getLeftMargin();
        line = layout.getLineHeight();
        top = layout.getContentTop() + line / 2;
        return c;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal, and each call sends one event, so a gesture takes
        // several calls.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Long press at x on line l0, then drag to x1 on line l1 when l1 >= 0; the popup's items. */
    private ViewGroup select(PageWidget w, float x0, int l0, float x1, int l1) {
        touch(w, MotionEvent.ACTION_DOWN, left + x0, top + l0 * line);
        // Advancing the main looper by the long-press timeout lets the long press fire before any
        // move or up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        if (l1 >= 0) touch(w, MotionEvent.ACTION_MOVE, left + x1, top + l1 * line);
        // With l1 = -1 the up lands on line l0 at x1, so select(w, 70, 1, 70, -1) is a plain long
        // press on one spot.
        touch(w, MotionEvent.ACTION_UP, left + x1, top + Math.max(l0, l1) * line);
        // The selection menu is the latest popup the application showed; a hidden one fails the
        // test here.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.text_selector_layout);
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void pullToolbarButtonAndFlagAddAndRemoveABookmarkKeptInTheDatabase() throws Exception {
        ActivityController<ReadActivity> c = open(2);
        ReadActivity a = c.get();
        PageWidget w = a.findViewById(R.id.reading_pagewidget);
        View hint = a.findViewById(R.id.reading_add_mark_view);
        View flag = a.findViewById(R.id.reading_bookmark_flag);
        float x = w.getWidth() / 2f, y = w.getHeight() / 3f;
        touch(w, MotionEvent.ACTION_DOWN, x, y);
        // A 30 pixel pull shows the hint in its first state; the 200 pixel pull below reaches the
        // state where releasing adds the mark.
        touch(w, MotionEvent.ACTION_MOVE, x, y + 30);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(a.getString(R.string.pulldown_tv_add_normal), text(hint.findViewById(R.id.pulldown_text)));
        touch(w, MotionEvent.ACTION_MOVE, x, y + 200);
        assertEquals(a.getString(R.string.pulldown_tv_add_ready), text(hint.findViewById(R.id.pulldown_text)));
        touch(w, MotionEvent.ACTION_UP, x, y + 200);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(a.getString(R.string.add_mark_succ), ShadowToast.getTextOfLatestToast());
        // The shown page's start offset, compared after reopening with the stored mark's begin.
        int start = reader.currentPage().getPosition().getStart();
        c.pause().stop().destroy();
        // Lets the background insert finish before the reopened activity reads marks back.
        await();

        // reopened: the mark comes back from the database, the flag shows, a tap on it removes it
        a = open(2).get();
        assertEquals(start, book.getMarks().getFirst().getBegin());
        flag = a.findViewById(R.id.reading_bookmark_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        // With a mark on the page the pull-down hint offers removal instead of adding.
        assertEquals(a.getString(R.string.pulldown_tv_del_normal), text(a.findViewById(R.id.pulldown_text)));
        flag.performClick();
        assertEquals(View.GONE, flag.getVisibility());
        assertEquals(a.getString(R.string.delete_mark_succ), ShadowToast.getTextOfLatestToast());
        await();
        assertTrue(DBService.getAllMark(book).isEmpty());

        // the toolbar's button adds it and removes it again
        View button = a.findViewById(R.id.reading_toolbar_bookmark_btn);
        button.performClick();
        assertEquals(View.VISIBLE, flag.getVisibility());
        await();
        assertEquals(1, DBService.getAllMark(book).size());
        button.performClick();
        assertEquals(View.GONE, flag.getVisibility());
        await();
        assertTrue(DBService.getAllMark(book).isEmpty());
    }

    @Test
    public void longPressHandlesAndMenuCopyShareSearchExcerptAndDeleteIt() throws Exception {
        ReadActivity a = open(1).get();
        PageWidget w = a.findViewById(R.id.reading_pagewidget);
        View up = a.findViewById(R.id.rollbox_up_view);
        View down = a.findViewById(R.id.rollbox_down_view);
        // Moves to the second page and draws it, so plain is that page with no selection drawn.
        w.nextPage();
        w.redraw();
        Bitmap plain = shot(w);

        // a long press selects the character; the handles sit at its ends and the down one drags
        ViewGroup items = select(w, 70, 1, 70, -1);
        // A long press alone selects exactly one character, and drawing it changes the page
        // bitmap.
        assertEquals(1, reader.getSelectedText().length());
        assertFalse(shot(w).sameAs(plain));
        Selection first = reader.getSelectionStart();
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) up.getLayoutParams();
        assertEquals(View.VISIBLE, up.getVisibility());
        // The up handle's horizontal centre must be within 3 pixels of the selection's x, and its
        // bottom within 6 pixels of the selection's y.
        assertEquals(first.getSelectionX(), p.x + up.getWidth() / 2f, 3);
        assertEquals(first.getSelectionY(), p.y + up.getHeight(), 6);
        touch(down, MotionEvent.ACTION_MOVE, left + 150, top + 3 * line);
        touch(down, MotionEvent.ACTION_UP, left + 150, top + 3 * line);
        Selection last = reader.getSelectionEnd();
        p = (AbsoluteLayout.LayoutParams) down.getLayoutParams();
        // The down handle centres on the right edge of the last selected character, its x plus its
        // width.
        assertEquals(last.getSelectionX() + last.getCharWidth(), p.x + down.getWidth() / 2f, 3);
        assertTrue(p.y > first.getSelectionY() + 2 * line);
        String selected = reader.getSelectedText();
        assertTrue(selected.length() > 20);
        // The menu's items sit at even child indices 0, 2, 4 and 6; later clicks use these
        // indices.
        assertEquals(Arrays.asList("Copy", "Share", "Excerpt", "Search"), Arrays.asList(text(items.getChildAt(0)),
                text(items.getChildAt(2)), text(items.getChildAt(4)), text(items.getChildAt(6))));
        items.getChildAt(0).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected, clip.getText().toString());
        assertEquals(a.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
        // Copying also ends the selection and hides the handles.
        assertFalse(reader.hasSelection());
        assertEquals(View.GONE, up.getVisibility());

        // back, or a tap elsewhere, only clears the selection
        select(w, 70, 1, 150, 3);
        // Back with a selection only clears it; the activity must not finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.hasSelection() || a.isFinishing());
        assertEquals(View.GONE, down.getVisibility());
        select(w, 70, 1, 150, 3);
        touch(w, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, w.getHeight() / 2f);
        touch(w, MotionEvent.ACTION_UP, w.getWidth() / 2f, w.getHeight() / 2f);
        assertFalse(reader.hasSelection());

        select(w, 70, 1, 150, 3).getChildAt(2).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent, whose text extra holds the selection.
        assertEquals(selected, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        select(w, 70, 1, 150, 3).getChildAt(6).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search URL must end with a query value holding the URL-encoded selection.
        assertTrue(search.getDataString().endsWith("=" + URLEncoder.encode(selected)));

        // the excerpt is stored and underlined; a tap on it offers delete, which takes both away
        select(w, 70, 1, 150, 3).getChildAt(4).performClick();
        assertEquals(a.getString(R.string.add_summary_succ), ShadowToast.getTextOfLatestToast());
        await();
        assertEquals(selected, DBService.getAllSummary(book).get(0).getContent());
        // Leaving the page and coming back lays it out again, so the stored excerpt is drawn.
        w.nextPage();
        w.prevPage();
        w.redraw();
        // 3 pixels right of and 2 below the first character's point is inside the excerpt, so the
        // tap hits it.
        touch(w, MotionEvent.ACTION_DOWN, first.getSelectionX() + 3, first.getSelectionY() + 2);
        touch(w, MotionEvent.ACTION_UP, first.getSelectionX() + 3, first.getSelectionY() + 2);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        items = menu.getContentView().findViewById(R.id.text_selector_layout);
        // On an excerpt the item at index 4 offers delete in place of excerpt.
        assertEquals(a.getString(R.string.delete), text(items.getChildAt(4)));
        items.getChildAt(4).performClick();
        assertFalse(menu.isShowing());
        // A synthetic up at the same point now finds no excerpt.
        assertNull(reader.findHighlight(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                first.getSelectionX() + 3, first.getSelectionY() + 2, 0)));
        await();
        assertTrue(DBService.getAllSummary(book).isEmpty());
    }

    /**
     * Makes an excerpt without gestures: two onTouch calls, with 2 and then 1 as last argument,
     * set the ends, addSummary stores it, and clearSelection lets the next call start afresh.
     */
    private Summary excerpt(float x0, int l0, float x1, int l1) {
        reader.onTouch(left + x0, top + l0 * line, 2);
        reader.onTouch(left + x1, top + l1 * line, 1);
        Summary s = reader.addSummary();
        reader.clearSelection();
        return s;
    }

    @Test
    public void anExcerptOverOthersReplacesTheOnesItOverlapsInTheBookAndTheDatabase() throws Exception {
        open(1);
        Summary a = excerpt(60, 1, 120, 1);
        Summary b = excerpt(60, 3, 120, 3);
        Summary c = excerpt(60, 6, 120, 6);
        Summary d = excerpt(100, 1, 80, 3);
        assertTrue(d.getOffset() > a.getOffset() && d.getOffset() + d.getLength() < b.getOffset() + b.getLength());
        // The book keeps only d and c, in text order; a and b are gone.
        assertEquals(Arrays.asList(d, c), book.getSummaries());
        await();
        HashSet<Long> saved = new HashSet<>();
        // The database must likewise hold only the excerpts at c's and d's offsets.
        for (Summary s : DBService.getAllSummary(book)) saved.add(s.getOffset());
        assertEquals(new HashSet<>(Arrays.asList(c.getOffset(), d.getOffset())), saved);
    }

    @Test
    public void aMarkIsFoundOnEveryPageThatHoldsItWhereverThatPageBegins() throws Exception {
        open(3);
        // Two turns reach the third page; before is the second page.
        reader.turnNext();
        Position before = reader.currentPage().getPosition();
        reader.turnNext();
        Mark mark = reader.addMark();
        // A mark added on the third page begins where the second page ends.
        assertEquals(before.getEnd(), mark.getBegin());
        // pages that break elsewhere, as after a jump or another font size
        for (int i = 1; i < before.getAnchors().size(); i++) {
            reader.goToPage(before.getAnchors().get(i).offset);
            assertNotEquals(mark.getBegin(), reader.currentPage().getPosition().getStart());
            assertSame(mark, reader.getCurrentMark());
        }
        // A page opened 5 characters after the mark's begin reports the same mark; the following
        // page reports none.
        reader.goToPage((int) mark.getBegin() + 5);
        assertSame(mark, reader.getCurrentMark());
        reader.turnNext();
        assertNull(reader.getCurrentMark());
        reader.removeMark(mark);
    }
}
