/*
 * Holds one full-screen RGB_565 bitmap with its canvas, plus the Position and header and footer
 * strings last drawn into it. A caller sets the position, mode and texts, then draw() repaints
 * background, page content, title and footer from that stored state. matches() compares the stored
 * state with the current layout and a new Position, so a caller can copy this bitmap instead of
 * laying the page out again. locateLine() lets the Position pick a line and records that line's
 * index and text here.
 */
package com.talsavia.book.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talsavia.book.ShuApplication;
import com.talsavia.book.reader.layout.HighlightSpan;
import com.talsavia.book.reader.layout.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:    单页位图及其绘制状态
 *
 */
public class PageBitmap {

    /**
     * Stays -1 until locateLine finds a line; a value of 0 or more marks a located line.
     */
    private int index = -1;
    private Bitmap bitmap;
    private Canvas canvas;

    private List<Position.LineAnchor> lineAnchors;
    private List<HighlightSpan> highlights;

    private Position position;
    private int background;
    private int readMode;
    private String title;
    private String text;
    private String parsingText;
    private String pageText;
    private String timeText;
    private Paint footerPaint;
    private Paint titlePaint;

    /**
     * Retries once after a garbage-collection hint; a second OutOfMemoryError is not caught and
     * reaches the caller.
     */
    public PageBitmap(int width, int height) {
        try {
            // RGB_565 比 ARGB_8888 占用内存更少
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            System.gc();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        canvas = new Canvas(bitmap);
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(int mode, int resId) {
        this.background = resId;
        this.readMode = mode;
    }

    public void setTitleText(String text) {
        title = text;
    }

    /**
     * True only if this bitmap was drawn for the same non-empty range, with the same read mode,
     * background, line anchors and highlights, and p has no selection. Only then can it be reused
     * without redrawing.
     */
    public boolean matches(Position p) {
        PageLayout layout =
                PageLayout.getInstanceFromContext(ShuApplication.getAppContext());

        // a selection is drawn on the page itself, never copied
        if (position == null || p == null || p.hasSelection()) {
            return false;
        }

        // A change of theme or background after drawing makes the pixels stale, even when the text
        // range is the same.
        if (readMode != layout.getReadMode() ||
                background != layout.resolveBackgroundRes()) {
            return false;
        }
        // An empty range, where start equals end, never matches, so a blank page is always
        // redrawn.
        boolean sameRange = position.getStart() == p.getStart() &&
                position.getEnd() == p.getEnd() &&
                position.getStart() != position.getEnd();

        // Null and empty lists count as equal. A stored null matches an empty p.getAnchors(), a
        // stored [a] matches p's [a] by List.equals, and a stored empty list does not match p's
        // [a].
        boolean anchors = (lineAnchors == null || lineAnchors.isEmpty())
                ? !(p.getAnchors() != null && !p.getAnchors().isEmpty())
                : lineAnchors.equals(p.getAnchors());

        boolean highlights = (this.highlights == null || this.highlights.isEmpty())
                ? !(p.getHighlights() != null && !p.getHighlights().isEmpty())
                : this.highlights.equals(p.getHighlights());

        return sameRange && anchors && highlights;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void locateLine(int offset) {
        if (getPosition() != null) {
            // Marker carries the current index and text in and receives the Position's answer out,
            // so both values come back from one call.
            Marker marker = new Marker(index, text);
            getPosition().locateLine(offset, marker);

            index = marker.index;
            text = marker.text;
        }
    }

    public void setPosition(Position p) {
        position = p;

        // Cleared first, so a null position, or a p without anchors or highlights, leaves no lists
        // from the previous page.
        lineAnchors = null;
        highlights = null;

        if (p != null) {

            if (p.getAnchors() != null) {
                // Copies into new lists, so later additions to p's own lists do not change what
                // matches() compares against.
                lineAnchors = new ArrayList<>();
                lineAnchors.addAll(p.getAnchors());
            }

            if (p.getHighlights() != null) {
                highlights = new ArrayList<>();
                highlights.addAll(p.getHighlights());
            }

        }
    }

    public void setTimeText(String text) {
        timeText = text;
    }

    public Position getPosition() {
        return this.position;
    }

    public void setPageText(String text) {
        pageText = text;
    }

    public int getIndex() {
        return index;
    }

    public void setParsingText(String parsingText) {
        this.parsingText = parsingText;
    }

    public String getText() {
        return text;
    }

    public void draw() {
        PageLayout layout =
                PageLayout.getInstanceFromContext(ShuApplication.getAppContext());

        Position.drawBackground(getCanvas(), layout);

        // For a missing or empty position only the background is painted, and the stored title and
        // footer strings are ignored.
        if (position == null || position.isEmpty()) {
            return;
        }

        titlePaint = layout.getTitlePaint();
        footerPaint = layout.getFooterPaint();

        position.draw(getCanvas());

        float xPos = layout.getLeftMargin();
        float yPos = layout.getTitleBottom();

        if (title != null) {
            canvas.drawText(title, xPos, yPos, titlePaint);
        }

        yPos = layout.getFooterBaseline();

        if (timeText != null) {
            canvas.drawText(timeText, xPos, yPos, footerPaint);
        }

        // A stored page number wins over the parsing notice. The notice starts at (rightEdge -
        // width) / 2, so with a right edge of 1000 and a 200-px text it starts at x = 400.
        if (pageText != null) {
            float width = footerPaint.measureText(pageText);
            xPos = layout.getRightEdge() - width;
            getCanvas().drawText(pageText, xPos, yPos, footerPaint);
        } else if (parsingText != null) {
            float width = footerPaint.measureText(parsingText);
            xPos = (layout.getRightEdge() - width) / 2;
            getCanvas().drawText(parsingText, xPos, yPos, footerPaint);
        }

    }

    /**
     * After this the bitmap can no longer be drawn, and the cleared position makes matches()
     * return false.
     */
    public void recycle() {
        if (bitmap != null)
            bitmap.recycle();

        position = null;
    }

    public static class Marker {

        public int index;
        public String text;

        public Marker(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

}
