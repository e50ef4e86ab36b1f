/*
 * Opens books in ReadActivity and drives its reading toolbar with taps, drags, clicks and direct
 * seek bar listener calls. It checks the chapter shown, the layout's font, night mode and
 * background, the window brightness and the stored preferences. After each step idle lets
 * AsyncTask's pool and the main looper finish, so assertions see settled state. The layout comes
 * from PageLayout.getInstance, so an After method puts its read mode and background back for the
 * next test.
 */
package com.talsavia.book.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.ReaderController;
import com.talsavia.book.readpage.BookTagActivity;
import com.talsavia.book.readpage.ReadActivity;
import com.talsavia.common.pref.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadToolbarTest {
    private ReadActivity a;
    private ReaderController reader;
    private PageLayout layout;

    private static void idle(int ms) throws InterruptedException {
        // Polls up to 800 times at 25 ms, at most 20 seconds, until the pool has completed as many
        // tasks as it was given, then runs the main looper for ms milliseconds.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 800 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ReadToolbar open(int bookId) throws Exception {
        idle(0);
        // Resetting the last position to 0 makes each book open at its start.
        BookManager.getInstance().getBook(bookId).setLastPos(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadActivity.launch(shelf, bookId);
        a = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity())
                .setup().get();
        reader = ReaderController.getInstance(0, 0);
        layout = PageLayout.getInstance(0, 0);
        idle(0);
        return a.findViewById(R.id.book_tool_bar);
    }

    @After
    public void restoreSharedLayout() {
        // Returns to read mode 0 and the default background, which the night and theme tests
        // change.
        layout.setReadMode(0);
        layout.setBackground(R.drawable.readbg_00);
    }

    /** A tap (or a drag from x0 to x1) at fractions of the view's size, as the screen sends it. */
    private static void touch(View v, float x0, float x1, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        // Coordinates are fractions of the view, so x 0.5 and y 0.5 on a 1000 by 800 view hit 500,
        // 400; down at x0, move to x1 at 40 ms and up there at 80 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1 * w, y * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1 * w, y * h, 0));
        idle(400);
    }

    private void tapCentre() throws InterruptedException {
        // A tap in the middle of the window toggles the toolbar.
        touch(a.getWindow().getDecorView(), 0.5f, 0.5f, 0.5f);
    }

    private void click(int id) throws InterruptedException {
        a.findViewById(id).performClick();
        idle(400);
    }

    private int chapter() {
        return reader.getCurrentChapter().getChapterId();
    }

    /** The pixel at the middle of a cell's left edge, where BorderImageView draws its border. */
    private static int edge(View cell) {
        Bitmap b = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(b));
        // x 1 at half the height lies on a cell's left border when one is drawn.
        return b.getPixel(1, cell.getHeight() / 2);
    }

    private static int icon(TextView button) {
        // The top compound drawable, index 1, must be a BitmapDrawable; its corner pixel tells the
        // day and night icons apart.
        return ((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap().getPixel(0, 0);
    }

    @Test
    public void centreTapToolbarSeekBarChapterButtonsHomeAndCatalog() throws Exception {
        ReadToolbar bar = open(1);
        assertFalse(bar.isShown());
        tapCentre();
        assertTrue(bar.isShown());
        tapCentre();
        assertFalse(bar.isShown());
        // A third tap shows the toolbar again for the seek bar.
        tapCentre();

        SeekBar seek = a.findViewById(R.id.read_seekbar);
        TextView info = a.findViewById(R.id.seek_info);
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f, x = seek.getWidth() * 0.625f;
        // The drag goes from 2 pixels to 62.5 % of the width; while held, the label names the
        // chapter there but the reader stays on chapter 1.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        assertTrue(info.isShown());
        assertEquals("第三章　隧道", info.getText().toString());
        assertEquals(1, chapter());
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
        assertEquals(3, chapter());
        assertFalse(bar.isShown());

        // the thumb pressed and released where the toolbar put it keeps the chapter
        tapCentre();
        // The thumb's centre: left padding plus progress as a share of the track between paddings,
        // taking 100 as the maximum; pressing there must not move the reader.
        x = seek.getPaddingLeft() + seek.getProgress() / 100f
                * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
        assertEquals(3, chapter());

        tapCentre();
        click(R.id.next_chapter_btn);
        assertEquals(4, chapter());
        // The page opened starts at this fixed offset in book 1.
        assertEquals(1621 + 758, reader.currentPage().getPosition().getStart());
        click(R.id.next_chapter_btn);
        // From the last chapter the button only shows a toast; three backs from 4 reach 1, and one
        // more shows the first-chapter toast.
        assertEquals(a.getString(R.string.last_chapter), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) click(R.id.pre_chapter_btn);
        assertEquals(1, chapter());
        click(R.id.pre_chapter_btn);
        assertEquals(a.getString(R.string.first_chapter), ShadowToast.getTextOfLatestToast());

        click(R.id.reading_toolbar_catalog_btn);
        assertEquals(BookTagActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.reading_toolbar_home_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void fontNightThemeAndBrightnessApplyAndPersist() throws Exception {
        open(1);
        tapCentre();
        click(R.id.toolbar_setting_btn);
        assertTrue(a.findViewById(R.id.toolbar_setting).isShown());
        Preferences prefs = Preferences.getInstance();

        // A larger font fits less text, so the first page then ends at a smaller offset.
        int end = reader.currentPage().getPosition().getEnd();
        click(R.id.read_setting_font_inc);
        assertEquals(24f, layout.getFontSize(), 0);
        assertEquals(24f, prefs.getFloat("fontsize", 0), 0);
        assertTrue(reader.currentPage().getPosition().getEnd() < end);

        TextView night = a.findViewById(R.id.toolbar_night_btn);
        // Day text colour and icon, read before the switch to compare against night.
        int dayText = layout.createContentPaint().getColor();
        int dayIcon = icon(night);
        click(R.id.toolbar_night_btn);
        assertNotEquals(dayIcon, icon(night));
        assertTrue(layout.isNightMode());
        assertEquals(1, prefs.getInt("readmode", 0));
        assertNotEquals(dayText, layout.createContentPaint().getColor());
        // In night mode the button offers the bright mode; a second click restores the night label
        // and the day colour.
        assertEquals(a.getString(R.string.toolbar_bright), night.getText().toString());
        click(R.id.toolbar_night_btn);
        assertEquals(a.getString(R.string.toolbar_night), night.getText().toString());
        assertEquals(dayText, layout.createContentPaint().getColor());

        click(R.id.toolbar_setting_btn);
        View page = a.findViewById(R.id.reading_pagewidget);
        // The page's edge pixel before the theme change, to show that the background redraws.
        int background = edge(page);
        GridView grid = a.findViewById(R.id.read_setting_theme_grid);
        int border = a.getResources().getColor(R.color.toolbar_theme_border);
        assertEquals(border, edge(grid.getChildAt(0)));
        // Choosing cell 2 stores its drawable name, switches the layout's background and moves the
        // border from cell 0 to it.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle(400);
        assertEquals("readbg_02", prefs.getString("read_bg_res_name"));
        assertEquals(R.drawable.readbg_02, layout.resolveBackgroundRes());
        assertNotEquals(background, edge(page));
        assertEquals(border, edge(grid.getChildAt(2)));
        assertNotEquals(border, edge(grid.getChildAt(0)));

        // Auto brightness starts on; this click turns it off so the slider applies.
        click(R.id.read_setting_auto);
        assertFalse(prefs.getBoolean("autobrightness", true));
        SeekBar brightness = a.findViewById(R.id.read_setting_seekbar);
        touch(brightness, 0.5f, 0.8f, 0.5f);
        float level = a.getWindow().getAttributes().screenBrightness;
        // Window brightness is progress * 255 / 100 in integers, over 255: progress 80 gives 204,
        // and 204 / 255 = 0.8.
        assertEquals(brightness.getProgress() * 255 / 100 / 255f, level, 0.001f);
        assertEquals(brightness.getProgress(), prefs.getInt("brightness", -1));
        click(R.id.read_setting_auto);
        // Auto on again sets -1, the window value that leaves the system brightness in force.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0);
        assertTrue(prefs.getBoolean("autobrightness", false));
        assertTrue(level > 0.6f);
    }

    @Test
    public void seekBarProgressMapsToChaptersAndASingleChapterBookSeeksByPercent() throws Exception {
        open(1);
        SeekBar seek = a.findViewById(R.id.read_seekbar);
        // Calls the listener directly, as if a drag had stopped at the set progress.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // For book 1, progress 50 opens chapter 3, 100 the last chapter 4, and 0 chapter 1.
        int[][] cases = {{50, 3}, {100, 4}, {0, 1}};
        for (int[] c : cases) {
            seek.setProgress(c[0]);
            listener.onStopTrackingTouch(seek);
            assertEquals(c[1], chapter());
        }
        a.finish();

        open(3);
        seek = a.findViewById(R.id.read_seekbar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        int start = reader.currentPage().getPosition().getStart();
        // At progress 50 the page shown must hold offset 1359, that is 2718 / 2, start inclusive,
        // end exclusive.
        assertTrue(start <= 2718 / 2 && 2718 / 2 < reader.currentPage().getPosition().getEnd());
    }

    @Test
    public void fontSizeStopsAt16And28() throws Exception {
        open(1);
        tapCentre();
        click(R.id.toolbar_setting_btn);
        View dec = a.findViewById(R.id.read_setting_font_dec);
        View inc = a.findViewById(R.id.read_setting_font_inc);
        // Four decreases end on 16 and seven increases on 28; at each bound that button is
        // disabled and the other enabled.
        for (int i = 0; i < 4; i++) click(R.id.read_setting_font_dec);
        assertEquals(16f, layout.getFontSize(), 0);
        assertFalse(dec.isEnabled());
        assertTrue(inc.isEnabled());
        for (int i = 0; i < 7; i++) click(R.id.read_setting_font_inc);
        assertEquals(28f, layout.getFontSize(), 0);
        assertFalse(inc.isEnabled());
        assertTrue(dec.isEnabled());
        assertEquals(28f, Preferences.getInstance().getFloat("fontsize", 0), 0);
    }

    @Test
    public void aThemeChoiceLeavesNightModeAndTheColourThemeIsKept() throws Exception {
        open(1);
        tapCentre();
        click(R.id.toolbar_night_btn);
        assertTrue(layout.isNightMode());
        click(R.id.toolbar_setting_btn);
        GridView grid = a.findViewById(R.id.read_setting_theme_grid);
        int last = grid.getCount() - 1;
        // The last cell is the colour theme; choosing it ends night mode, stores read mode 0 and
        // the reading_bg name, and gets the border.
        grid.performItemClick(grid.getChildAt(last), last, last);
        idle(400);
        assertFalse(layout.isNightMode());
        assertEquals(0, Preferences.getInstance().getInt("readmode", 1));
        assertEquals(a.getString(R.string.toolbar_night),
                ((TextView) a.findViewById(R.id.toolbar_night_btn)).getText().toString());
        int border = a.getResources().getColor(R.color.toolbar_theme_border);
        assertEquals(border, edge(grid.getChildAt(last)));
        assertNotEquals(border, edge(grid.getChildAt(0)));
        assertEquals("reading_bg", Preferences.getInstance().getString("read_bg_res_name"));
    }

    @Test
    public void brightnessIsClampedAsBrightnessUtilSays() throws Exception {
        open(1);
        tapCentre();
        click(R.id.toolbar_setting_btn);
        click(R.id.read_setting_auto);
        SeekBar brightness = a.findViewById(R.id.read_setting_seekbar);
        // Pairs of progress and level out of 255: 5 gives 5 * 255 / 100 = 12, below 20, so 20
        // applies; 50 gives 127 and 100 gives 255.
        int[][] cases = {{0, 20}, {5, 20}, {50, 127}, {100, 255}};
        for (int[] c : cases) {
            brightness.setProgress(c[0]);
            assertEquals(c[1] / 255f, a.getWindow().getAttributes().screenBrightness, 0.0001f);
        }
    }
}
