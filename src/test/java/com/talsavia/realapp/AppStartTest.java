package com.talsavia.realapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.layout.TextPagerTest;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Waits for the pool task that ShuApplication.initSdks starts, then runs what it posted. The
     * copied database shows that the task has started, so the pool's counts include it from then.
     * BookManager outlives each test's application, so its books are read anew from this test's
     * database.
     */
    public static void awaitAppInit() throws Exception {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("books.db");
        for (int i = 0; i < 800 && !db.exists(); i++) {
            Thread.sleep(25);
        }
        TextPagerTest.await();
        Field books = BookManager.class.getDeclaredField("mBooks");
        books.setAccessible(true);
        ((List<?>) books.get(BookManager.getInstance())).clear();
        BookManager.getInstance().init();
    }

    @Test
    public void startCopiesDatabaseAndLoadsSampleBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitAppInit();
        assertTrue(app instanceof AppApplication);
        assertTrue(app.getDatabasePath("books.db").exists());
        Set<String> titles = new HashSet<>();
        for (Book b : BookManager.getInstance().getAllBooks()) titles.add(b.getTitle());
        Set<String> expected = new HashSet<>(Arrays.asList("山间小站", "灯塔日记", "The Paper Boat"));
        assertEquals(expected, titles);
        assertEquals(3, DBService.getAllBook().size());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
