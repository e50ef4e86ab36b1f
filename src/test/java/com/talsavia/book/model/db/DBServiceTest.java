/*
 * Checks DBService against the database that app start fills: books, chapters, marks and summaries
 * are saved, read back, updated and deleted; a second save of the same path updates rather than
 * adds; deleting a book takes its rows with it; and a repeated init keeps existing rows. The
 * counts assume the three books present after app start.
 */
package com.talsavia.book.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.Summary;
import com.talsavia.realapp.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    @Before
    public void waitForAppStart() throws Exception {
        AppStartTest.awaitAppInit();
    }

    /**
     * Looks a book up by file path through a fresh read of all books, returning null when no book
     * has that path.
     */
    private static Book find(String path) {
        for (Book b : DBService.getAllBook()) {
            if (path.equals(b.getFilePath())) return b;
        }
        return null;
    }

    private static Chapter chapter(int id, String title, long start, long length) {
        Chapter c = new Chapter();
        c.setChapterId(id);
        c.setTitle(title);
        c.setStartPos(start);
        c.setLength(length);
        return c;
    }

    @Test
    public void savesReadsUpdatesAndDeletes() {
        List<Chapter> shipped = DBService.getAllChapter(find("/shanjian.txt"));
        assertEquals(4, shipped.size());
        // The shipped book's chapters come with preset start offsets, and the second chapter
        // begins at 763.
        assertEquals(763, shipped.get(1).getStartPos());

        Book book = new Book();
        book.setTitle("T");
        book.setFilePath("/t.txt");
        book.setNew(true);
        // Saving the new book gives it the id that the mark and summary below take.
        assertTrue(DBService.saveBook(book));
        Chapter c2 = chapter(2, "Two", 10, 20);
        DBService.updateAllChapter(book, Arrays.asList(chapter(1, "One", 0, 10), c2));
        Mark mark = new Mark(book.getId(), "m", "One", "5%", 3, "t1");
        DBService.addMark(mark);
        Summary summary = new Summary(book.getId(), "ex", "Two", "50%", 12, 16, 12, 4, "t2");
        DBService.addSummary(summary);

        // Each value is read back through a fresh lookup rather than from the objects just saved.
        Book read = find("/t.txt");
        assertEquals(book.getId(), read.getId());
        assertTrue(read.isNew());
        assertEquals(10, DBService.getAllChapter(read).get(1).getStartPos());
        assertEquals(3, DBService.getAllMark(read).getFirst().getBegin());
        Summary readSummary = DBService.getAllSummary(read).getFirst();
        assertEquals(12, readSummary.getOffset());
        assertEquals(4, readSummary.getLength());

        book.setLastPos(15);
        book.setNew(false);
        // Saving the same book again updates its row and returns true.
        assertTrue(DBService.saveBook(book));
        c2.setTitle("Two again");
        DBService.updateChapter(book, c2);
        read = find("/t.txt");
        assertEquals(15, read.getLastPos());
        assertFalse(read.isNew());
        assertEquals("Two again", DBService.getAllChapter(read).get(1).getTitle());

        assertTrue(DBService.deleteMark(mark));
        assertTrue(DBService.deleteSummary(summary));
        assertTrue(DBService.getAllMark(read).isEmpty());
        assertTrue(DBService.getAllSummary(read).isEmpty());
    }

    @Test
    public void savedBookIsUpdatedNotDuplicated() {
        Book book = find("/dengta.txt");
        book.setLastReadPercent(40f);
        assertTrue(DBService.saveBook(book));
        Book copy = new Book();
        copy.setFilePath("/dengta.txt");
        // A new Book with a path already stored is refused: the save returns false, the count
        // stays 3 and the stored percent stays 40.
        assertFalse(DBService.saveBook(copy));
        assertEquals(3, DBService.getAllBook().size());
        assertEquals(40f, find("/dengta.txt").getLastReadPercent(), 0f);
    }

    @Test
    public void deletingBookDeletesItsRows() {
        Book book = find("/shanjian.txt");
        Book ghost = new Book();
        // The ghost carries only the id, so it can still query rows by that id after the book
        // itself is gone.
        ghost.setId(book.getId());
        DBService.addMark(new Mark(book.getId(), "m", "c", "1%", 5, "t"));
        DBService.addSummary(new Summary(book.getId(), "s", "c", "1%", 5, 9, 5, 4, "t"));
        assertTrue(DBService.deleteBook(book));
        assertEquals(2, DBService.getAllBook().size());
        assertTrue(DBService.getAllChapter(ghost).isEmpty());
        assertTrue(DBService.getAllMark(ghost).isEmpty());
        assertTrue(DBService.getAllSummary(ghost).isEmpty());
        // Another book's three chapters survive, so the delete is limited to this book's rows.
        assertEquals(3, DBService.getAllChapter(find("/dengta.txt")).size());
    }

    @Test
    public void secondRunKeepsTheDatabase() {
        Book book = new Book();
        book.setFilePath("/kept.txt");
        DBService.saveBook(book);
        // A second init on the same application must not rebuild or refill the tables, so the
        // saved fourth book is still there.
        DBService.init(RuntimeEnvironment.getApplication());
        assertEquals(4, DBService.getAllBook().size());
    }
}
