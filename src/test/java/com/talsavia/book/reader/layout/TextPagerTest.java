/*
 * Tests TextPager pagination and excerpt underlining against bundled books in one GBK, one UTF-8
 * and one English file. Pages are walked from offset 0 to check that their byte ranges chain
 * without gaps up to the file length, and that their text matches the decoded file. Forward and
 * backward turns are checked to revisit the same pages, including from a saved offset in mid
 * paragraph. An excerpt is selected through ReaderController, then checked against the file bytes
 * and checked again after reading it back from the database. The static await() helper is also
 * used by other test classes to wait for AsyncTask pool work.
 */
package com.talsavia.book.reader.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.Summary;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.ReaderController;
import com.talsavia.book.reader.encoding.EncodingDetector;
import com.talsavia.book.reader.selector.Selection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {

    /**
     * open() only changes this Book's file path, so book.getFilePath() always names the file of
     * the pager built most recently.
     */
    private Book book = new Book();

    /** Lets the pool tasks (app start, paging, saving) finish and runs what they posted. */
    public static void await() throws InterruptedException {
        // Polls every 50 ms, up to 400 times (about 20 s), until no pool task is active and the
        // completed count has caught up with the submitted count. After the limit it goes on
        // anyway, so a task that never finishes shows up as a failing assertion later.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int i = 0;
        do {
            Thread.sleep(50);
        } while (++i < 400 && (pool.getActiveCount() > 0 || pool.getCompletedTaskCount() < pool.getTaskCount()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextPager open(String file) throws IOException {
        book.setFilePath(file);
        // The pager is sized from the screen's display metrics, the same sizes the excerpt test
        // passes to PageLayout.getInstance.
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return new TextPager(book, PageLayout.getInstance(dm.widthPixels, dm.heightPixels));
    }

    private static byte[] read(String path) throws IOException {
        // The buffer is sized by File.length, so it holds the whole file as one array.
        byte[] data = new byte[(int) new File(path).length()];
        FileInputStream in = new FileInputStream(path);
        in.read(data);
        in.close();
        return data;
    }

    private static String strip(CharSequence s) {
        // Drops Java whitespace and the ideographic space U+3000, so comparisons ignore the line
        // breaks and indents that layout adds or removes.
        return s.toString().replaceAll("[\\s\u3000]", "");
    }

    @Test
    public void pagesCoverTheWholeTextWithNoByteLostOrRepeated() throws Exception {
        // the English book once more with CRLF line breaks, which are no text of a line
        open("/paper_boat.txt");
        // Writes a copy beside the English book with every LF turned into CRLF. ISO-8859-1 maps
        // each byte to one char and back, so nothing but the line breaks changes.
        File crlf = new File(book.getFilePath() + ".crlf");
        FileOutputStream out = new FileOutputStream(crlf);
        out.write(new String(read(book.getFilePath()), "ISO-8859-1").replace("\n", "\r\n").getBytes("ISO-8859-1"));
        out.close();
        for (String file : new String[]{"/shanjian.txt", "/dengta.txt", "/paper_boat.txt", crlf.getPath()}) {
            TextPager pager = open(file);
            byte[] data = read(book.getFilePath());
            StringBuilder shown = new StringBuilder();
            int end = 0;
            int pages = 0;
            // Every page must start at the byte where the previous page ended, beginning at 0.
            // Together with the last end equalling the file length, this proves that no byte is
            // skipped or shown twice.
            for (Position page = pager.seekTo(0); !pager.hasNoNext(); page = pager.next()) {
                assertEquals(end, page.getStart());
                for (LineItem line : page.getLines()) shown.append(line.getText());
                end = page.getEnd();
                pages++;
            }
            assertEquals(data.length, end);
            assertFalse(shown.toString().contains("\r"));
            // The shown text must equal the file decoded with the detected charset, apart from
            // whitespace; the check above also proves that no CR reached a line.
            assertEquals(strip(new String(data, EncodingDetector.detectEncoding(book))), strip(shown));
            assertTrue(pages > 3);
            // A full background parse with a null listener must arrive at the same page count that
            // stepping page by page produced.
            pager.startParsing(null, true, true);
            await();
            assertEquals(pages, pager.getTotalPages());
        }
    }

    @Test
    public void turnsForwardAndBackMeetTheSamePagesAndTheEndsReportThemselves() throws Exception {
        TextPager pager = open("/paper_boat.txt");
        Position page = pager.seekTo(0);
        // At the first page, previous() returns the very same Position object and sets
        // hasNoPrevious.
        assertSame(page, pager.previous());
        assertTrue(pager.hasNoPrevious());
        while (true) {
            // When next() is called on the last page, it returns that same object and sets
            // hasNoNext, and that page's end is the file length.
            Position next = pager.next();
            if (pager.hasNoNext()) {
                assertSame(page, next);
                assertEquals(read(book.getFilePath()).length, page.getEnd());
                break;
            }
            // Stepping back after each forward turn must meet the earlier page's start, and the
            // following next() moves on again.
            assertEquals(page.getStart(), pager.previous().getStart());
            assertFalse(pager.hasNoPrevious());
            page = pager.next();
        }
        // a saved position inside a paragraph: its page holds it, and turns come back to it
        int saved = 1000;
        page = pager.seekTo(saved);
        // seekTo on an offset inside a paragraph gives a page whose range holds it. A turn away
        // and back must return to that page's start rather than a re-aligned one.
        assertTrue(page.getStart() <= saved && saved < page.getEnd());
        pager.next();
        assertEquals(page.getStart(), pager.previous().getStart());
        pager.previous();
        assertEquals(page.getStart(), pager.next().getStart());
    }

    private static MotionEvent at(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // findHighlight hit-tests a MotionEvent, so each probe point is wrapped as a single
        // ACTION_UP event.
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
    }

    private static void assertUnderlinedFromTo(ReaderController reader, Selection first, Selection last) {
        // Probes 2 px below each end's y. The point 3 px into the first selected character must
        // hit and the point 5 px left of it must miss; the same is done 3 px inside and 5 px past
        // the right edge of the last character (x plus char width).
        reader.currentPage();
        float y = first.getSelectionY() + 2;
        assertNotNull(reader.findHighlight(at(first.getSelectionX() + 3, y)));
        assertNull(reader.findHighlight(at(first.getSelectionX() - 5, y)));
        y = last.getSelectionY() + 2;
        float right = last.getSelectionX() + last.getCharWidth();
        assertNotNull(reader.findHighlight(at(right - 3, y)));
        assertNull(reader.findHighlight(at(right + 5, y)));
    }

    @Test
    public void anExcerptIsUnderlinedOnExactlyTheSelectedTextAndSoAfterReadingItBack() throws Exception {
        // Waits for the app start work on the pool, so BookManager can return whole books by id.
        await();
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ReaderController reader = ReaderController.getInstance(dm.widthPixels, dm.heightPixels);
        PageLayout layout = PageLayout.getInstance(dm.widthPixels, dm.heightPixels);
        // GBK with the paragraphs' own indents, UTF-8 without: both get a drawn indent
        for (int id : new int[]{1, 3}) {
            Book book = BookManager.getInstance().getWholeBook(id);
            book.setLastPos(0);
            book.setSummaries(DBService.getAllSummary(book));
            reader.open(book);
            // from the middle of the title line to the middle of the next paragraph's second line
            float left = layout.getLeftMargin();
            // top is half a line below the content top, the middle of the first line; adding two
            // line heights gives the middle of the third line.
            float top = layout.getContentTop() + layout.getLineHeight() / 2;
            reader.onTouch(left + 70, top, 2);
            reader.onTouch(left + 150, top + 2 * layout.getLineHeight(), 1);
            Selection first = reader.getSelectionStart();
            Selection last = reader.getSelectionEnd();
            // The summary's offset and length are byte positions in the file. Decoding that range
            // with the detected charset must give the summary content apart from whitespace, and
            // the range must hold a line break, because it crosses into the next paragraph.
            Summary summary = reader.addSummary();
            byte[] data = read(book.getFilePath());
            String saved = new String(data, (int) summary.getOffset(), (int) summary.getLength(),
                    EncodingDetector.detectEncoding(book));
            assertTrue(saved.contains("\n"));
            assertEquals(strip(summary.getContent()), strip(saved));
            // With the selection cleared, only the saved excerpt can produce these hits, so the
            // underline must match the selected characters exactly.
            reader.clearSelection();
            assertUnderlinedFromTo(reader, first, last);

            // read back from the database as a reopened book does
            await();
            // After await the database write has finished. Exactly one summary must come back with
            // the same offset and length, and it must still underline the same characters.
            book.setSummaries(DBService.getAllSummary(book));
            assertEquals(1, book.getSummaries().size());
            assertEquals(summary.getOffset(), book.getSummaries().get(0).getOffset());
            assertEquals(summary.getLength(), book.getSummaries().get(0).getLength());
            assertUnderlinedFromTo(reader, first, last);
            // Deletes the excerpt through the reader, so reading this book's summaries afterwards
            // no longer returns it.
            reader.removeSummary(book.getSummaries().get(0));
        }
    }
}
