package com.talsavia.realapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.db.DBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Waits for the pool task that ShuApplication.initSdks starts, then runs what it posted. */
    public static void awaitAppInit() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 800 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
    }
}
