/*
 * A page is built once from paragraph layouts. The constructor stacks one rectangle per paragraph
 * down from the content top and records a LineAnchor for each line. draw paints the selection, the
 * paragraphs and then the excerpts, and it rebuilds the excerpt rectangles that findHighlight
 * tests taps against. onTouch sets the selection ends, and selectRange turns them into a byte
 * range and text, either while drawing or on an off-screen Canvas.
 */
package com.talsavia.book.reader.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talsavia.book.R;
import com.talsavia.book.ShuApplication;
import com.talsavia.book.model.Summary;
import com.talsavia.book.reader.PageBitmap;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.selector.Selection;
import com.talsavia.book.util.ReadingTheme;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One laid-out page: the paragraphs (ParagraphLayout) covering the bytes [start, end) of the
 * file, their lines, the excerpts shown on it and the current text selection.
 */
public class Position {

    private PageLayout layout;
    private int start;
    private int end;
    private final List<ParagraphLayout> elements = new ArrayList<>();
    /**
     * One rectangle per element, at the same index; drawing, hit tests and selection all pair them
     * this way.
     */
    private final List<RectF> rects = new ArrayList<>();
    /**
     * Anchors are kept in ascending byte order, which locateLine needs in order to stop early.
     */
    private final List<LineAnchor> anchors = new ArrayList<>();
    private final List<HighlightSpan> highlights = new ArrayList<>();
    /**
     * Filled only by draw, and cleared whenever the excerpts change.
     */
    private final List<HighlightRects> drawnHighlights = new ArrayList<>();
    /**
     * Fresh Selection objects serve as the empty state, as clearSelection shows.
     */
    private Selection selectionStart = new Selection();
    private Selection selectionEnd = new Selection();

    public Position() {
    }

    /**
     * elementStarts holds the byte offset where each element's text begins.
     */
    Position(PageLayout layout, int start, int end, List<ParagraphLayout> elements,
             List<Integer> elementStarts, Charset charset) {
        this.layout = layout;
        this.start = start;
        this.end = end;
        // Example: a content top of 40 and paragraph heights 120 and 60 give rectangles spanning
        // 40 to 160 and 160 to 220.
        float top = layout.getContentTop();
        for (int i = 0; i < elements.size(); i++) {
            ParagraphLayout element = elements.get(i);
            this.elements.add(element);
            rects.add(new RectF(layout.getLeftMargin(), top,
                    layout.getLeftMargin() + layout.getLayoutWidth(), top + element.getHeight()));
            top += element.getHeight();
            int[] lineStarts = lineStarts(element, elementStarts.get(i), charset);
            for (int j = 0; j < lineStarts.length; j++) {
                anchors.add(new LineAnchor(lineStarts[j], element.getLines().get(j).getText()));
            }
        }
    }

    /**
     * Byte offset of each line of a paragraph laid out from elementStart, with the same accounting
     * as ParagraphLayout.drawHighlight; the first line begins at elementStart itself.
     */
    static int[] lineStarts(ParagraphLayout element, int elementStart, Charset charset) {
        List<LineItem> lines = element.getLines();
        int[] starts = new int[lines.size()];
        // Example: charOffset 1000, a first line with indent 4 and 30 bytes, then a line with
        // indent 0 and 20 bytes. The first start is elementStart, offset becomes 996 + 30 = 1026,
        // and the second line starts at 1026.
        int offset = element.charOffset;
        for (int i = 0; i < starts.length; i++) {
            int lineStart = offset - lines.get(i).getIndent();
            starts[i] = i == 0 ? elementStart : lineStart;
            offset = lineStart + lines.get(i).getText().getBytes(charset).length;
        }
        return starts;
    }

    public static void drawBackground(Canvas canvas, PageLayout layout) {
        Bitmap background = layout.getPageBitmap();
        // A background bitmap is used only outside night mode and only while it has not been
        // recycled.
        if (background != null && !background.isRecycled() && !layout.isNightMode()) {
            canvas.drawBitmap(background, 0, 0, null);
            return;
        }
        int res = layout.resolveBackgroundRes();
        // Otherwise a colour fills the page, and night mode or an image theme falls back to the
        // reading_bg colour.
        if (layout.isNightMode() || ReadingTheme.isImageTheme(res)) {
            res = R.color.reading_bg;
        }
        canvas.drawColor(layout.getThemeColor(ShuApplication.getAppContext(), res));
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<LineAnchor> getAnchors() {
        return anchors;
    }

    public List<HighlightSpan> getHighlights() {
        return highlights;
    }

    public List<LineItem> getLines() {
        // Builds a new list on each call, so changes to it do not touch the page.
        List<LineItem> lines = new ArrayList<>();
        for (ParagraphLayout element : elements) {
            lines.addAll(element.getLines());
        }
        return lines;
    }

    public void draw(Canvas canvas) {
        if (isEmpty()) return;
        // The selection is painted before the paragraphs, so the text drawn afterwards lies on top
        // of it.
        if (hasSelection()) {
            selectRange(canvas);
        }
        // Each paragraph is drawn at its rectangle's top plus one content line height.
        float lineTop = layout.getContentLineHeight();
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).draw(rects.get(i).left, rects.get(i).top + lineTop, canvas);
        }
        drawnHighlights.clear();
        for (HighlightSpan span : highlights) {
            HighlightRects spanRects = new HighlightRects();
            spanRects.summary = span.summary;
            for (int i = 0; i < elements.size(); i++) {
                // A span that runs across several paragraphs merges into one HighlightRects, so a
                // tap on any of its parts finds the same excerpt.
                spanRects.addAll(elements.get(i).drawHighlight(span.start, span.end, canvas, this, rects.get(i)));
            }
            if (!spanRects.isEmpty()) drawnHighlights.add(spanRects);
        }
    }

    /**
     * The line that holds the byte offset: its start and text go to the marker.
     */
    public void locateLine(int offset, PageBitmap.Marker marker) {
        // Offsets outside this page's [start, end) leave the marker unchanged.
        if (offset < start || offset >= end) return;
        for (LineAnchor anchor : anchors) {
            // The loop keeps the last anchor at or before the offset. Example: with anchors at 0,
            // 40 and 90, offset 60 yields the line that starts at 40.
            if (anchor.offset > offset) break;
            marker.index = anchor.offset;
            marker.text = anchor.text;
        }
    }

    /* Excerpts */

    public void clearHighlights() {
        highlights.clear();
        drawnHighlights.clear();
    }

    public void addHighlight(HighlightSpan span) {
        highlights.add(span);
    }

    public HighlightRects findHighlight(MotionEvent event) {
        // a page copied from the one prepared before was not drawn itself: lay its rects out now
        if (drawnHighlights.isEmpty()) draw(new Canvas());
        for (HighlightRects spanRects : drawnHighlights) {
            if (spanRects.contains(event.getX(), event.getY())) return spanRects;
        }
        return null;
    }

    /**
     * Takes the excerpts overlapping the new one off this page, puts the new one in their place
     * and returns the summaries taken off.
     */
    public ArrayList<Summary> replaceOverlaps(Summary summary) {
        ArrayList<Summary> overlaps = new ArrayList<>();
        long from = summary.getOffset();
        long to = from + summary.getLength();
        Iterator<HighlightSpan> it = highlights.iterator();
        while (it.hasNext()) {
            HighlightSpan span = it.next();
            // The ranges are half-open. Example: a span [10, 20) and a new excerpt [20, 30) give
            // 20 > 20, which is false, so touching ranges are left alone.
            if (span.start < to && span.end > from) {
                // A summary spread over several spans is reported only once.
                if (!overlaps.contains(span.summary)) overlaps.add(span.summary);
                it.remove();
            }
        }
        // The new excerpt's long offsets are cast to int for the span.
        highlights.add(new HighlightSpan((int) from, (int) to, summary.getContent(), summary));
        return overlaps;
    }

    /* Selection */

    /**
     * action 0 moves the selection's start to the character at (x, y), 1 its end; any other
     * value selects that one character.
     */
    public void onTouch(float x, float y, int action) {
        for (int i = 0; i < elements.size(); i++) {
            Selection hit = elements.get(i).findCharAt(rects.get(i), x, y);
            // Paragraphs where no character lies at the point are skipped, and the first paragraph
            // that has one ends the search.
            if (hit.getSelection() == -1) continue;
            // The paragraph index is recorded because selectRange walks paragraphs from the
            // start's index to the end's.
            hit.setParaIndex(i);
            if (action == 0) {
                selectionStart = hit;
            } else if (action == 1) {
                selectionEnd = hit;
            } else {
                selectionStart = hit;
                selectionEnd = hit;
            }
            // The ends are swapped when they cross, so dragging the end above the start still
            // leaves selectionStart first.
            if (hasSelection() && Selection.compare(selectionStart, selectionEnd) > 0) {
                Selection first = selectionEnd;
                selectionEnd = selectionStart;
                selectionStart = first;
            }
            return;
        }
    }

    public Selection getSelectionStart() {
        return selectionStart;
    }

    public Selection getSelectionEnd() {
        return selectionEnd;
    }

    public boolean hasSelection() {
        return selectionStart.getSelection() != -1 && selectionEnd.getSelection() != -1;
    }

    public void clearSelection() {
        selectionStart = new Selection();
        selectionEnd = new Selection();
    }

    /**
     * The selected bytes [start, end) and text; end is 0 when nothing is selected.
     */
    public SelectionInfo getSelectedRange() {
        // An off-screen Canvas lets the range and text be worked out without painting on the
        // visible page.
        return selectRange(new Canvas());
    }

    private SelectionInfo selectRange(Canvas canvas) {
        SelectionInfo info = new SelectionInfo();
        if (!hasSelection()) return info;
        int first = selectionStart.getParaIndex();
        int last = selectionEnd.getParaIndex();
        StringBuilder text = new StringBuilder();
        // Middle paragraphs are taken whole, from character 0 to getCharCount() - 1. Only the
        // first and last are cut at the selection ends.
        for (int i = first; i <= last && i < elements.size(); i++) {
            ParagraphLayout element = elements.get(i);
            Selection from = new Selection();
            Selection to = new Selection();
            from.setSelection(i == first ? selectionStart.getSelection() : 0);
            to.setSelection(i == last ? selectionEnd.getSelection() : element.getCharCount() - 1);
            SelectionInfo part = element.drawSelection(from, to, canvas, rects.get(i));
            if (i == first) info.start = part.start;
            info.end = part.start + part.length;
            // Text from separate paragraphs is joined with a newline.
            if (i != first) text.append('\n');
            text.append(part.text);
        }
        // Example: a start of 500 in the first paragraph and a last part at 620 with length 15
        // give end 635 and length 135.
        info.length = info.end - info.start;
        info.text = text.toString();
        return info;
    }

    public static class SelectionInfo {
        public int start;
        public int end;
        public int length;
        public String text = "";
    }

    /**
     * A line's byte offset and text.
     */
    public static class LineAnchor {
        public final int offset;
        public final String text;

        public LineAnchor(int offset, String text) {
            this.offset = offset;
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LineAnchor && ((LineAnchor) o).offset == offset
                    && ((LineAnchor) o).text.equals(text);
        }

        @Override
        public int hashCode() {
            // Only the offset is hashed, which stays consistent with equals, since equal anchors
            // share an offset.
            return offset;
        }
    }
}
