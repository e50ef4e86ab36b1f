/*
 * Drives a single reading screen. It owns the TextPager for the open book, the current Position
 * and two reusable PageBitmaps, and it answers the page widget through ReaderView. Page turns ask
 * the pager for a new Position, setPosition rebuilds summary highlights for it, and drawPage
 * paints background, text, chapter title and a footer with clock and page count into a PageBitmap.
 * currentPage copies the secondary bitmap into the primary one when it already shows the same
 * state, and otherwise redraws. Marks, summaries and progress are kept on the Book in memory, and
 * marks and summaries are written to the database on AsyncTask's thread pool.
 */
package com.talsavia.book.reader;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.talsavia.book.R;
import com.talsavia.book.ShuApplication;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.Summary;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.layout.HighlightRects;
import com.talsavia.book.reader.layout.HighlightSpan;
import com.talsavia.book.reader.layout.LineItem;
import com.talsavia.book.reader.layout.Position;
import com.talsavia.book.reader.layout.TextPager;
import com.talsavia.book.reader.selector.Selection;
import com.talsavia.book.task.TaskListener;
import com.talsavia.book.util.ColorUtil;
import com.talsavia.common.pref.Preferences;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReaderController implements ReaderView {

    /**
     * Character class used to strip excerpts: any whitespace, the ideographic space U+3000, and
     * the '|' character, because a bar inside brackets is taken literally.
     */
    private final String whitespacePattern = "[\\s|\u3000]";
    private Book book;
    /**
     * One shared controller, created lazily by getInstance.
     */
    private static ReaderController instance;
    private TaskListener listener;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private TextPager pager;     // 文本读取控制器管理器
    private Position position;
    private PageLayout pageLayout;// 页面本身排版布局样式
    private PageBitmap primaryPage;
    private PageBitmap secondaryPage;
    private Paint footerPaint;
    private Paint titlePaint;
    /**
     * Character limit for the excerpts that getContentText produces.
     */
    private final int maxSummaryLength = 60;

    /**
     * Starts with an empty Position and no pager, so drawing and page turns do nothing until open
     * is called.
     */
    private ReaderController(int screenWidth, int screenHeight) {
        this.position = new Position();
        pageLayout = PageLayout.getInstance(screenWidth,
                screenHeight);
    }

    /**
     * The screen size reaches the layout only on the first call. Later calls return the same
     * controller and create page bitmaps only if reset(true) has released them.
     */
    public static ReaderController getInstance(int screenWidth, int screenHeight) {
        if (instance == null) {
            instance = new ReaderController(screenWidth, screenHeight);
        }
        instance.ensurePages(screenWidth, screenHeight);
        return instance;
    }

    /**
     * Highlights need the pager's offsets and the book's summaries, so an empty Position skips
     * them.
     */
    private void setPosition(Position newPosition) {
        this.position = newPosition;

        if (!position.isEmpty()) buildHighlights();
    }

    /**
     * Order matters: loadPaints must run before drawTitle and drawFooter, which use the paints it
     * caches.
     */
    private void drawPage(PageBitmap page) {
        Position.drawBackground(page.getCanvas(), pageLayout);

        if (position.isEmpty() || pager == null) {
            return;
        }

        loadPaints();
        drawContent(page);

        Chapter chapter = pager.getCurrentChapter();
        drawTitle(page, chapter);
        drawFooter(page, chapter);
    }

    private void drawTitle(PageBitmap page, Chapter chapter) {
        if (chapter == null) {
            return;
        }

        String text = chapter.getTitle();
        float titleWidth = pageLayout.getLayoutWidth();
        float measureWidth = titlePaint.measureText(text);
        float xPos = pageLayout.getLeftMargin();
        float yPos = pageLayout.getTitleBottom();
        // breakText gives how many characters fit, and three are dropped for the ellipsis so the
        // character count stays the same. For example, 20 fitting characters become 17 plus "...".
        if (measureWidth > titleWidth) {
            int length = titlePaint.breakText(text, true, titleWidth, null);
            text = text.substring(0, length - 3) + "...";
        }
        // The title is stored on the page as well, so a later copy of this bitmap carries the same
        // title.
        page.setTitleText(text);
        page.getCanvas().drawText(text, xPos, yPos, titlePaint);
    }

    private void ensurePages(int width, int height) {
        if (primaryPage != null && secondaryPage != null)
            return;

        primaryPage = new PageBitmap(width, height);
        secondaryPage = new PageBitmap(width, height);
    }

    private void drawContent(PageBitmap page) {
        if (position.isEmpty()) {
            // A null position on the page makes its matches() fail, so currentPage never reuses an
            // empty page.
            page.setPosition(null);
        } else {
            page.setPosition(position);
            // Mode and background are recorded for matches(), which rejects the bitmap once either
            // one changes.
            page.setMode(
                    pageLayout.getReadMode(),
                    pageLayout.resolveBackgroundRes());

            position.draw(page.getCanvas());
        }
    }


    private void drawFooter(PageBitmap page, Chapter chapter) {
        float xPos = pageLayout.getLeftMargin();
        float yPos = pageLayout.getFooterBaseline();

        String footerText;
        // With a chapter, the clock is drawn at the left. A known page total then adds the page
        // text flush right and returns. Without a total, or without a chapter, the parsing notice
        // is drawn centred.
        if (chapter != null) {
            footerText = timeFormat.format(new Date());
            page.setTimeText(footerText);
            page.getCanvas().drawText(footerText, xPos, yPos, footerPaint);
            if (pager.getTotalPages() != 0) {
                String txt = ColorUtil.getString(R.string
                        .reading_page_local);
                footerText = String.format(txt,
                        pager.getCurrentPage(),
                        pager.getTotalPages()
                );
                float width = footerPaint.measureText(footerText);
                xPos = pageLayout.getRightEdge() - width;
                page.setPageText(footerText);
                page.getCanvas().drawText(footerText, xPos, yPos, footerPaint);
                return;
            }
        }
        footerText = ColorUtil.getString(R.string.reading_page_parsing);
        float width = footerPaint.measureText(footerText);
        xPos = (pageLayout.getRightEdge() - width) / 2;
        page.setParsingText(footerText);
        page.getCanvas().drawText(footerText, xPos, yPos, footerPaint);
    }

    /**
     * Only the book and the pager are dropped; the position and the pages are left as they are.
     */
    private void release() {
        book = null;
        if (pager != null) {
            pager.release();
            pager = null;
        }
    }

    /**
     * Keeps each summary that reaches into the page [start, end), cutting it at the page start
     * only and keeping its end. With start 100 and end 200: 120..180 stays, 80..150 becomes
     * 100..150, 150..250 stays 150..250, 50..300 becomes 100..300, and 10..90 or 200..260 is
     * skipped.
     */
    private void buildHighlights() {
        int start = pager.getStartOffset();
        int end = pager.getEndOffset();
        List<Summary> summaries = book.getSummaries();
        if (summaries.isEmpty()) {
            position.clearHighlights();
            return;
        }
        position.clearHighlights();
        for (Summary summary : summaries) {
            int summaryStart = (int) summary.getOffset();
            int summaryEnd = (int) (summaryStart + summary.getLength());
            String text = summary.getContent();

            if (summaryStart >= start && summaryEnd <= end) {
                position.addHighlight(new HighlightSpan(summaryStart, summaryEnd, text, summary));
            } else if (summaryStart < start && summaryEnd > start && summaryEnd <= end) {
                position.addHighlight(new HighlightSpan(start, summaryEnd, text, summary));
            } else if (summaryStart >= start && summaryStart < end && summaryEnd > end) {
                position.addHighlight(new HighlightSpan(summaryStart, summaryEnd, text, summary));
            } else if (summaryStart < start && summaryEnd > end) {
                position.addHighlight(new HighlightSpan(start, summaryEnd, text, summary));
            }
        }
    }

    /**
     * The primary page is checked first. An index of 0 or more means locateLine found a line
     * there, and -1 is returned when neither page has one.
     */
    private int getCurrentIndex() {
        PageBitmap currentPage = null;
        if (primaryPage != null && primaryPage.getIndex() >= 0)
            currentPage = primaryPage;
        else if (secondaryPage != null && secondaryPage.getIndex() >= 0)
            currentPage = secondaryPage;
        else
            return -1;

        return currentPage.getIndex();
    }

    private String getCurrentText() {
        PageBitmap currentPage = null;
        // Same test as getCurrentIndex, so a line located at offset 0 gives its text.
        if (primaryPage != null && primaryPage.getIndex() >= 0)
            currentPage = primaryPage;
        else if (secondaryPage != null && secondaryPage.getIndex() >= 0)
            currentPage = secondaryPage;
        else
            return null;

        return currentPage.getText();
    }

    /**
     * Falls back to the pager's own Position when the controller's is empty; with no pager the
     * list is empty.
     */
    private List<LineItem> getVisibleLines() {
        Position activePosition;

        if (position.isEmpty()) {
            if (pager == null) {
                return new ArrayList<>();
            } else {
                activePosition = pager.getPosition();
            }
        } else {
            activePosition = position;
        }

        return activePosition.getLines();
    }

    private void loadPaints() {
        titlePaint = pageLayout.getTitlePaint();
        footerPaint = pageLayout.getFooterPaint();
    }

    @Override
    public HighlightRects findHighlight(MotionEvent event) {
        if (!position.isEmpty()) {
            return position.findHighlight(event);
        } else {
            return null;
        }
    }

    @Override
    public PageBitmap currentPage() {
        // An empty Position is replaced by the pager's. Otherwise only the highlights are rebuilt,
        // which picks up summaries added or removed since the last draw.
        if (position.isEmpty() && pager != null) {
            Position sourcePosition = pager.getPosition();
            setPosition(sourcePosition);
        } else if (pager != null) {
            buildHighlights();
        }

        // getNextPage and getPrevPage draw into the secondary page. When that page matches, its
        // pixels are copied instead of laying the page out again, and the primary page is given
        // the texts it would have drawn itself.
        if (secondaryPage != null && secondaryPage.matches(position)) {
            if (!position.isEmpty()) {
                primaryPage.setPosition(position);
            }

            Chapter chapter = pager.getCurrentChapter();
            if (chapter != null) {
                primaryPage.setTitleText(chapter.getTitle());

                String timeText = timeFormat.format(new Date());
                primaryPage.setTimeText(timeText);

                if (pager.getTotalPages() != 0) {
                    String pageText = String.format(ColorUtil.getString(R.string
                            .reading_page_local),
                            pager.getCurrentPage(),
                            pager.getTotalPages()
                    );
                    primaryPage.setPageText(pageText);
                } else {
                    String parsingText = ColorUtil.getString(R.string.reading_page_parsing);
                    primaryPage.setParsingText(parsingText);
                }
            }
            // A null Paint copies the pixels unchanged.
            primaryPage.getCanvas().drawBitmap(secondaryPage.getBitmap(), 0, 0, null);
        } else {
            drawPage(primaryPage);
        }

        return primaryPage;
    }

    @Override
    public void onTouch(float currentX, float currentY, int action) {
        position.onTouch(currentX, currentY, action);
    }

    /**
     * The pager re-paginates at the new size, then the highlights are rebuilt for the page it
     * returns.
     */
    public void changeFontSize(float fontSize) {
        if (pager == null) return;

        Position p = pager.applyFontSize(fontSize);
        setPosition(p);
    }

    /**
     * index is an offset into the book text, as gotoPercent and savePosition show; parsing
     * restarts from the new place.
     */
    public void goToPage(int index) {
        if (pager == null) return;

        Position landingPosition = pager.seekTo(index);
        setPosition(landingPosition);

        pager.startParsing(listener, false, false);
    }

    /* State */

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }


    /* Book Access */

    public void open(Book book) throws IOException {
        this.book = book;
        pager = new TextPager(this.book, pageLayout);
        // The font size saved under "fontsize" (22 by default) is applied before seeking, so the
        // first page is laid out at that size.
        pageLayout.setFontSize(Preferences.getInstance().getFloat("fontsize", 22.0F));

        int index = 0;
        // A last position of 0 or below opens the book at offset 0.
        if (book.getLastPos() > 0) {
            index = book.getLastPos();
        }
        setPosition(pager.seekTo(index));

        float currentFontSize = Preferences.getInstance().getFloat("fontsize", 22.0F);
        // The second startParsing flag is true only when the book was last paginated at another
        // font size, and the book then records the new size.
        if (book.getLastFontSize() == currentFontSize) {
            pager.startParsing(listener, false, true);
        } else {
            book.setLastFontSize(currentFontSize);
            pager.startParsing(listener, true, true);
        }
    }


    /**
     * The in-memory list changes at once; the database delete runs on the thread pool and is not
     * awaited.
     */
    public void removeMark(final Mark mark) {
        book.getMarks().remove(mark);

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                DBService.deleteMark(mark);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeSummary(final Summary summary) {
        book.getSummaries().remove(summary);

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                DBService.deleteSummary(summary);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Always drops the listener, selection, book and pager. destroy frees both bitmaps. Otherwise
     * both are filled with the theme's reading background and lose their Position, so matches()
     * cannot reuse old content. That branch relies on ensurePages creating the two pages together.
     */
    public void reset(boolean destroy) {
        setListener(null);

        clearSelection();

        release();

        if (destroy) {
            if (primaryPage != null) {
                primaryPage.recycle();
                primaryPage = null;
            }

            if (secondaryPage != null) {
                secondaryPage.recycle();
                secondaryPage = null;
            }
        } else if (primaryPage != null) {
            int color = pageLayout.getThemeColor(
                    ShuApplication.getAppContext(),
                    R.color.reading_bg);

            primaryPage.getCanvas().drawColor(color);
            primaryPage.setPosition(null);

            secondaryPage.getCanvas().drawColor(color);
            secondaryPage.setPosition(null);
        }
    }

    @Override
    public PageBitmap getPrevPage() {

        // Returns null at the beginning of the book.
        turnPrev();

        // turnPrev has already moved the pager, so this checks the page just reached. The
        // secondary page is drawn so that currentPage can copy it later.
        if (pager == null || pager.hasNoPrevious()) {
            return null;
        } else {
            drawPage(secondaryPage);
            return secondaryPage;
        }
    }

    public String getContentText(boolean fromPage) {
        StringBuilder builder = new StringBuilder();
        // true joins the lines on screen with no separators between them.
        if (fromPage) {
            List<LineItem> lines = getVisibleLines();
            for (LineItem line : lines) {
                builder.append(line.getText());
            }
        } else {
            builder.append(book.getIntro());
        }
        // All whitespace is stripped and the result is cut to maxSummaryLength (60) characters to
        // serve as a short excerpt. fromPage=false uses the book intro, not the visible lines.
        String content = builder.toString()
                .replaceAll(whitespacePattern, "");
        if (content != null && content.length() > maxSummaryLength) {
            content = content.substring(0, maxSummaryLength);
        }
        return content;
    }


    @Override
    public PageBitmap getNextPage() {

        // Returns null at the end of the book.
        turnNext();

        // As in getPrevPage, the pager has already advanced when hasNoNext is checked.
        if (pager == null || pager.hasNoNext()) {
            return null;
        } else {
            drawPage(secondaryPage);
            return secondaryPage;
        }
    }

    /* Pagers */
    @Override
    public void turnNext() {
        if (pager == null) {
            return;
        }
        // The pager decides where the next page starts, and setPosition then rebuilds its
        // highlights.
        Position targetPosition = pager.next();
        setPosition(targetPosition);
    }

    @Override
    public void turnPrev() {
        if (pager == null) return;

        Position targetPosition = pager.previous();
        setPosition(targetPosition);
    }

    public Chapter getCurrentChapter() {
        if (pager == null) return null;

        return pager.getCurrentChapter();
    }

    public int getPageCount() {
        // One page is reported while no book is open.
        if (pager == null) return 1;

        return pager.getCount();
    }

    public String getProgressText() {
        if (pager == null) return "";

        // For example, a progress of 0.4567 gives "45.7%".
        float fraction = pager.getProgress();
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(fraction * 100) + "%";
    }

    public int getProgressPercent() {
        if (pager == null) return 0;

        float fraction = pager.getProgress();
        // Truncates, so 0.4567 gives 45 and 0.999 gives 99.
        return (int) (fraction * 100);
    }

    public void restorePosition() {
        if (pager == null) return;
        // Reloads at the located line if there is one, otherwise re-lays the current page, then
        // restarts parsing with the first flag set.
        int index = getCurrentIndex();
        Position p = index >= 0 ?
                pager.reloadAt(index) :
                pager.reload();

        setPosition(p);
        pager.startParsing(listener, true, false);
    }

    public void savePosition() {
        if (pager == null) return;
        int startIndex = pager.getStartOffset();
        int activeIndex = getCurrentIndex();

        // The located line wins over the page start. A negative start with no located line leaves
        // the saved offset as it was.
        if (activeIndex >= 0) {
            book.setLastPos(activeIndex);
        } else if (startIndex >= 0) {
            book.setLastPos(startIndex);
        }

        book.setLastPage(pager.getCurrentPage());

        book.setLastReadPercent(getProgressPercent());
    }


    /* Mark and Summaries */

    public Mark getCurrentMark() {
        if (pager == null) return null;
        // First looks for a mark at the located line, or at the page start when no line is
        // located.
        int index = getCurrentIndex();
        if (index < 0) {
            index = pager.getStartOffset();
        }
        Mark mark = book.getCurrentMark(index);
        if (mark != null) {
            return mark;
        }
        // a mark made where the page broke elsewhere (another start, another font size) lies inside
        for (Mark m : book.getMarks()) {
            if (m.getBegin() >= pager.getStartOffset() && m.getBegin() < pager.getEndOffset()) {
                return m;
            }
        }
        return null;
    }

    public Mark addMark() {
        if (pager == null) return null;

        int startIndex = pager.getStartOffset();
        String percent = getProgressText();
        String createdAt = timeFormat.format(new Date());
        // No mark is made when no chapter is found at the page start.
        Chapter chapter = book.getCurrentChapter(startIndex);
        if (chapter == null) {
            return null;
        }

        String chapterName = chapter.getTitle();
        int activeIndex = getCurrentIndex();
        String content = getCurrentText();
        int index;

        // With a located line, its index and text are used. Otherwise the page start is used, with
        // the first 60 stripped characters of the visible page.
        if (activeIndex >= 0) {
            index = activeIndex;
        } else {
            index = startIndex;
            content = getContentText(true);
        }

        final Mark mark = new Mark(
                book.getId(),
                content,
                chapterName,
                percent,
                index,
                createdAt);

        book.addMark(mark);

        // Books with a negative id stay in memory only; the others are written on the thread pool.
        if (book.getId() > -1) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    DBService.addMark(mark);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return mark;
    }

    public Summary addSummary() {
        // A selection end of 0 or below counts as no selection.
        if (pager == null || position.getSelectedRange().end <= 0) return null;

        int pageStart = pager.getStartOffset();
        int pageEnd = pager.getEndOffset();

        String percent = getProgressText();
        String createdAt = timeFormat.format(new Date());

        Chapter chapter = book.getCurrentChapter(pageStart);

        if (chapter == null) {
            return null;
        }

        String chapterName = chapter.getTitle();

        int startIndex = position.getSelectedRange().start;
        int endIndex = position.getSelectedRange().end;

        String selectedContent = position.getSelectedRange().text;

        // The length is end minus start. A selection of 120..150 stores offset 120 and length 30,
        // which buildHighlights turns back into 120..150.
        final Summary summary = new Summary(
                book.getId(),
                selectedContent,
                chapterName,
                percent,
                pageStart,
                pageEnd,
                startIndex,
                endIndex - startIndex,
                createdAt);

        // Summaries that overlap the new one come from the Position. They are removed from the
        // book and passed to the same database task.
        ArrayList<Summary> overlappedSummaries =
                position.replaceOverlaps(summary);

        book.addSummary(summary);
        book.getSummaries().removeAll(overlappedSummaries);

        if (book.getId() > -1) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    DBService.addSummary(summary, overlappedSummaries);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return summary;
    }

    /* Selections */

    public Selection getSelectionStart() {
        return position.getSelectionStart();
    }

    public Selection getSelectionEnd() {
        return position.getSelectionEnd();
    }

    @Override
    public void clearSelection() {
        position.clearSelection();
    }

    @Override
    public boolean hasSelection() {
        return position.hasSelection();
    }

    public String getSelectedText() {
        return position.getSelectedRange().text;
    }

    /**
     * Index in the book's chapter list of the chapter the page is in, -1 when none.
     */
    public int getCurrentPosition() {
        if (pager == null) return -1;

        return book.getCurrentChapterIndex(pager.getStartOffset());
    }

    public void gotoPercent(float percent) {
        if (pager == null) return;

        // Converts a fraction to a text offset, so 0.5 of a 10,000-character book seeks to 5000.
        goToPage((int) (percent * pager.getLength()));
    }

    /**
     * The page widget reads the new anim type on its next turn; the page prepared for the old
     * mode and any selection are dropped.
     */
    public void updatePageMode() {
        clearSelection();
        // Clearing the stored position makes matches() fail, so the next currentPage redraws.
        if (secondaryPage != null) secondaryPage.setPosition(null);
    }

    /**
     * Stops the open book's page count while another book is loaded, and restarts it.
     */
    public void setEnabled(boolean enabled) {
        if (pager != null) pager.setEnabled(enabled);
    }

    public void goToCurrentIndex() {
        // Seeks to the located line, and does nothing when no line is located.
        int index = getCurrentIndex();
        if (index >= 0) {
            goToPage(index);
        }
    }

}
