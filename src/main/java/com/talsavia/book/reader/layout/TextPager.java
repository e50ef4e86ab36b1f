package com.talsavia.book.reader.layout;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.encoding.EncodingDetector;
import com.talsavia.book.task.BaseTask;
import com.talsavia.book.task.TaskListener;
import com.talsavia.book.task.TaskParams;
import com.talsavia.book.task.TaskResult;
import com.talsavia.book.util.StorageUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns an open book's text: the file's bytes in the charset EncodingDetector gives, laid out into
 * pages with ParagraphLayout at the PageLayout's size and font. All offsets are byte offsets in
 * that charset. Every page starts at a line of the paragraph's own wrapping (a paragraph is
 * always wrapped from its first byte), so turning forward and back meet the same pages.
 */
public class TextPager {

    private final Book book;
    private final PageLayout layout;
    private final byte[] data;
    private final String charsetName;
    private final Charset charset;

    private Position position = new Position();
    private boolean noNext;
    private boolean noPrevious;

    private List<Integer> pageStarts;
    private ParseTask task;
    private TaskListener listener;

    public TextPager(Book book, PageLayout layout) throws IOException {
        this.book = book;
        this.layout = layout;
        // A book's file is copied out of the assets the first time it is opened.
        if (!new File(book.getFilePath()).exists()) {
            book.setFilePath(StorageUtil.copyAssetToFiles(book.getFilePath()));
        }
        charsetName = EncodingDetector.detectEncoding(book);
        charset = Charset.forName(charsetName);
        File file = new File(book.getFilePath());
        data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
    }

    /* Paging */

    public Position getPosition() {
        return position;
    }

    public Position seekTo(int offset) {
        noNext = false;
        noPrevious = false;
        offset = Math.max(0, Math.min(offset, data.length - 1));
        position = layoutPage(lineStartAt(offset));
        return position;
    }

    public Position next() {
        noNext = position.isEmpty() || position.getEnd() >= data.length;
        if (!noNext) {
            position = layoutPage(position.getEnd());
        }
        return position;
    }

    public Position previous() {
        noPrevious = position.isEmpty() || position.getStart() <= 0;
        if (!noPrevious) {
            position = layoutPage(pageStartBefore(position.getStart()));
        }
        return position;
    }

    public boolean hasNoNext() {
        return noNext;
    }

    public boolean hasNoPrevious() {
        return noPrevious;
    }

    public Position reload() {
        return seekTo(position.getStart());
    }

    public Position reloadAt(int offset) {
        return seekTo(offset);
    }

    public Position applyFontSize(float fontSize) {
        if (layout.getFontSize() != fontSize) {
            layout.setFontSize(fontSize);
        }
        book.setLastFontSize(fontSize);
        startParsing(listener, true, false);
        return reload();
    }

    public int getStartOffset() {
        return position.getStart();
    }

    public int getEndOffset() {
        return position.getEnd();
    }

    public Chapter getCurrentChapter() {
        return book.getCurrentChapter(position.getStart());
    }

    /**
     * The share of the text read up to the end of the current page, 0..1.
     */
    public float getProgress() {
        return data.length == 0 ? 0 : (float) position.getEnd() / data.length;
    }

    public int getLength() {
        return data.length;
    }

    /* Page count */

    /**
     * Pages the whole book from its first byte on a BaseTask, then tells the listener. reparse
     * drops a count made before (the layout changed); otherwise a finished or running count is
     * kept.
     */
    public void startParsing(TaskListener listener, boolean reparse, boolean opening) {
        this.listener = listener;
        if (reparse) {
            stopParsing();
            pageStarts = null;
        }
        if (pageStarts != null || task != null) return;
        task = new ParseTask();
        task.setListener(new TaskListener() {
            @Override
            public void onResult(TaskResult result) {
                if (result.task != task) return;
                task = null;
                pageStarts = (List<Integer>) result.data;
                book.setTotalPage(pageStarts.size());
                if (TextPager.this.listener != null) {
                    TextPager.this.listener.onResult(result);
                }
            }
        });
        task.execute();
    }

    /**
     * false stops the page count; true starts it again if it had not finished.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            startParsing(listener, false, false);
        } else {
            stopParsing();
        }
    }

    private void stopParsing() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * 0 until the whole book has been paged.
     */
    public int getTotalPages() {
        return pageStarts == null ? 0 : pageStarts.size();
    }

    public int getCount() {
        return getTotalPages();
    }

    /**
     * 1-based number of the page holding the current page's start, -1 before paging ends.
     */
    public int getCurrentPage() {
        if (pageStarts == null) return -1;
        int i = Collections.binarySearch(pageStarts, position.getStart());
        return (i >= 0 ? i : -i - 2) + 1;
    }

    public void release() {
        stopParsing();
        listener = null;
    }

    private class ParseTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            List<Integer> starts = new ArrayList<>();
            int start = 0;
            do {
                starts.add(start);
                int end = fillPage(start, null, null);
                if (end <= start || isCancelled()) break;
                start = end;
            } while (start < data.length);
            return new TaskResult(0, this, starts);
        }
    }

    /* Layout */

    private Position layoutPage(int start) {
        List<ParagraphLayout> elements = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        int end = fillPage(start, elements, starts);
        return new Position(layout, start, end, elements, starts, charset);
    }

    /**
     * Lays paragraphs out from start until the content height is used; returns the end offset.
     */
    private int fillPage(int start, List<ParagraphLayout> elements, List<Integer> starts) {
        LayoutInfo info = new LayoutInfo();
        info.availableHeight = layout.getContentHeight();
        int pos = start;
        while (pos < data.length && info.availableHeight > 0) {
            ParagraphLayout paragraph = layoutParagraph(pos, paragraphEnd(pos),
                    pos == paragraphStart(pos), info);
            // remaining is 0 when not even one line of the paragraph fitted
            if (info.remaining <= pos) break;
            if (elements != null) {
                elements.add(paragraph);
                starts.add(pos);
            }
            pos = info.remaining;
        }
        return pos;
    }

    /**
     * The element's charOffset is its start less the byte length passed to splitLines, which
     * stores that length negated as the first line's indent; drawHighlight and drawSelection
     * then count from the element's true first byte.
     */
    private ParagraphLayout layoutParagraph(int from, int to, boolean indent, LayoutInfo info) {
        ParagraphLayout paragraph = new ParagraphLayout();
        paragraph.style = layout;
        paragraph.charset = charsetName;
        paragraph.charOffset = from - (to - from);
        info.indent = indent;
        paragraph.splitLines(new String(data, from, to - from, charset), info, from, to - from);
        return paragraph;
    }

    private int[] paragraphLines(int paragraphStart) {
        LayoutInfo info = new LayoutInfo();
        info.availableHeight = Float.MAX_VALUE;
        ParagraphLayout paragraph = layoutParagraph(paragraphStart, paragraphEnd(paragraphStart),
                true, info);
        return Position.lineStarts(paragraph, paragraphStart, charset);
    }

    private int lineStartAt(int offset) {
        int start = paragraphStart(offset);
        int lineStart = start;
        for (int line : paragraphLines(start)) {
            if (line <= offset) lineStart = line;
        }
        return lineStart;
    }

    /**
     * The start of the page that ends at start: as many lines back as a page holds, or the
     * first byte when fewer lines come before.
     */
    private int pageStartBefore(int start) {
        List<Integer> lines = new ArrayList<>();
        int count = Math.max(1, layout.getLineCount());
        int last = -1;
        while (true) {
            int pos = lines.isEmpty() ? start : lines.get(lines.size() - 1);
            while (lines.size() <= count && pos > 0) {
                int paragraph = paragraphStart(pos - 1);
                int[] starts = paragraphLines(paragraph);
                for (int j = starts.length - 1; j >= 0; j--) {
                    if (starts[j] < pos) lines.add(starts[j]);
                }
                pos = paragraph;
            }
            if (count > lines.size()) return 0;
            int candidate = lines.get(count - 1);
            int end = fillPage(candidate, null, null);
            if (end == start || candidate == last) return candidate;
            last = candidate;
            count += end < start ? -1 : 1;
            if (count < 1) return lines.get(0);
        }
    }

    private int paragraphStart(int pos) {
        while (pos > 0 && data[pos - 1] != '\n') pos--;
        return pos;
    }

    private int paragraphEnd(int pos) {
        while (pos < data.length && data[pos] != '\n') pos++;
        return pos < data.length ? pos + 1 : pos;
    }
}
