/*
 * Tests BookTagActivity, the catalog with chapter, bookmark and excerpt tabs. It opens the
 * activity either from ReadActivity's toolbar or directly with "bookid" and "curpos" extras. Each
 * test waits for app start, works on the first book of the shared BookManager, and the clean-up
 * clears that book's chapters, marks and summaries because they outlive the test. The reader round
 * trip goes like this: the toolbar button starts the catalog for a result, the catalog is built
 * from the captured intent and used, and its result code and data are handed back to the reader.
 */
package com.talsavia.book.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.ReaderController;
import com.talsavia.book.reader.layout.Position;
import com.talsavia.book.reader.layout.TextPagerTest;
import com.talsavia.realapp.AppStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private Book book;

    @Before
    public void setUp() throws Exception {
        AppStartTest.awaitAppInit();
        book = BookManager.getInstance().getAllBooks().get(0);
    }

    @After
    public void tearDown() {
        // BookManager outlives a test: drop what this one loaded or changed.
        book.setChapters(null);
        book.setMarks(null);
        book.setSummaries(null);
    }

    /**
     * curpos is a zero-based chapter index. The assertions below show that 200 marks the first
     * chapter of the "201-250" group as current, and that a jump to the fourth chapter sends back
     * 3.
     */
    private BookTagActivity open(int curpos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTagActivity.class)
                .putExtra("bookid", book.getId()).putExtra("curpos", curpos);
        BookTagActivity activity = Robolectric.buildActivity(BookTagActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void showTab(BookTagActivity activity, int tab) {
        // Tabs are found by the tag "radio_button" plus their index; the tests use 1 for bookmarks
        // and 2 for excerpts.
        RadioGroup tabs = activity.findViewById(R.id.book_tag_radio);
        tabs.findViewWithTag("radio_button" + tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent catalogIntent(ReadActivity reader) {
        reader.findViewById(R.id.reading_toolbar_catalog_btn).performClick();
        // The catalog is started for a result, so the captured intent can both build the catalog
        // and later identify the result that returns to the reader.
        return shadowOf(reader).getNextStartedActivityForResult().intent;
    }

    private static void returnToReader(ReadActivity reader, Intent intent, BookTagActivity catalog) {
        // Passes the finished catalog's result code and data to the reader, as the system would on
        // return.
        shadowOf(reader).receiveResult(intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
    }

    @Test
    public void catalogButtonShowsTheBookAndAChapterTapReturnsThere() throws Exception {
        // book is reassigned so that the clean-up clears the book this test loads.
        book = BookManager.getInstance().getWholeBook(1);
        Intent toReader = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("bookid", 1);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, toReader).setup().get();
        TextPagerTest.await();
        ReaderController controller = ReaderController.getInstance(0, 0);

        Intent intent = catalogIntent(reader);
        // The reader opened at the start of the book, so the catalog is told that chapter index 0
        // is current.
        assertEquals(0, intent.getIntExtra("curpos", -1));
        BookTagActivity catalog = Robolectric.buildActivity(BookTagActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(book.getTitle(), ((TextView) catalog.findViewById(R.id.book_name)).getText().toString());
        assertEquals(book.getAuthor(), ((TextView) catalog.findViewById(R.id.book_author)).getText().toString());
        ExpandableListView list = catalog.findViewById(R.id.lv_chapter);
        // A click on child 3 of group 0, the fourth chapter, finishes the catalog. After the
        // result is handed back, the reader's page must contain that chapter's start offset.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
        assertTrue(catalog.isFinishing());
        returnToReader(reader, intent, catalog);
        long chapterStart = book.getChapters().get(3).getStartPos();
        Position page = controller.currentPage().getPosition();
        int start = page.getStart();
        assertTrue(start <= chapterStart && chapterStart < page.getEnd());

        // a bookmark deleted in the catalog, then back without a jump: the next catalog marks
        // chapter 4, and the reader's flag follows the marks left
        reader.findViewById(R.id.reading_toolbar_bookmark_btn).performClick();
        View flag = reader.findViewById(R.id.reading_bookmark_flag);
        // The bookmark button shows the flag at once on the page that holds the mark.
        assertEquals(View.VISIBLE, flag.getVisibility());
        intent = catalogIntent(reader);
        // The reader now sits in the chapter it jumped to, so the next catalog is told index 3.
        assertEquals(3, intent.getIntExtra("curpos", -1));
        catalog = Robolectric.buildActivity(BookTagActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showTab(catalog, 1);
        ListView marks = catalog.findViewById(R.id.lv_mark);
        // A long press on the first mark row opens a list dialog whose first item deletes the
        // mark; await lets the database write finish.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TextPagerTest.await();
        catalog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back without choosing a mark leaves out the "begin" extra, so the reader stays on its
        // page, and with no marks left the flag is hidden.
        assertFalse(shadowOf(catalog).getResultIntent().hasExtra("begin"));
        returnToReader(reader, intent, catalog);
        assertEquals(start, controller.currentPage().getPosition().getStart());
        assertEquals(View.GONE, flag.getVisibility());
    }

    @Test
    public void chaptersFormGroupsOfHundredAndTheCurrentGroupIsOpen() {
        ArrayList<Chapter> chapters = new ArrayList<>();
        // 250 chapters of 10 bytes each, with ids from 1. With curpos 200, the third group
        // "201-250" holds 250 - 200 = 50 children; it is the only open group, the pinned header
        // shows it, and its first child is the one coloured as current.
        for (int i = 0; i < 250; i++) {
            Chapter chapter = new Chapter();
            chapter.setChapterId(i + 1);
            chapter.setTitle("Chapter " + (i + 1));
            chapter.setStartPos(i * 10L);
            chapter.setLength(10);
            chapters.add(chapter);
        }
        book.setChapters(chapters);
        BookTagActivity activity = open(200);

        ExpandableListView list = activity.findViewById(R.id.lv_chapter);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(Arrays.asList("001-100", "101-200", "201-250"),
                Arrays.asList(adapter.getGroup(0), adapter.getGroup(1), adapter.getGroup(2)));
        assertEquals(50, adapter.getChildrenCount(2));
        assertFalse(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(2));
        TextView header = activity.findViewById(R.id.lv_chapter_top).findViewById(R.id.chapter_group);
        assertEquals("201-250", header.getText().toString());
        int current = activity.getResources().getColor(R.color.current_chapter_color);
        TextView first = adapter.getChildView(2, 0, false, null, list).findViewById(R.id.chapter);
        TextView second = adapter.getChildView(2, 1, false, null, list).findViewById(R.id.chapter);
        assertEquals(current, first.getCurrentTextColor());
        assertNotEquals(current, second.getCurrentTextColor());
    }

    @Test
    public void deletingOneBookmarkOrAllReachesTheDatabase() throws Exception {
        // Two marks are added, with begin offsets 5 and 9. The comment further down explains why
        // the row at index 0 holds the mark with begin 9.
        DBService.addMark(new Mark(book.getId(), "first", "One", "1%", 5, "t1"));
        DBService.addMark(new Mark(book.getId(), "second", "One", "2%", 9, "t2"));
        book.setMarks(DBService.getAllMark(book));
        BookTagActivity activity = open(0);
        showTab(activity, 1);
        ListView list = activity.findViewById(R.id.lv_mark);
        assertEquals(2, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // awaitAppInit is reused here just to wait until the delete has reached the database.
        AppStartTest.awaitAppInit();
        assertEquals(1, list.getAdapter().getCount());
        // the newest mark (begin 9) was row 0 and is gone; the other stays
        assertEquals(1, DBService.getAllMark(book).size());
        assertEquals(5, DBService.getAllMark(book).get(0).getBegin());

        // Menu item 1 asks for confirmation; its positive button removes every mark of the book,
        // and the empty-list view takes the list's place.
        shadowOf(activity).clickMenuItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.awaitAppInit();
        assertTrue(DBService.getAllMark(book).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.has_not_mark_view).getVisibility());
    }

    @Test
    public void anEmptyTabShowsItsEmptyText() {
        // No excerpts are loaded for this book, so the excerpt tab shows its empty view and text,
        // while the mark tab's empty view stays gone.
        BookTagActivity activity = open(0);
        showTab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.has_not_summary_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.has_not_mark_view).getVisibility());
        TextView text = activity.findViewById(R.id.has_not_summary_text);
        assertEquals("No excerpts yet", text.getText().toString());
    }
}
