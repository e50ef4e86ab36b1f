/*
 * Gathers one excerpt's underline rectangles on a page and keeps their combined bounds for hit
 * tests.
 */
package com.talsavia.book.reader.layout;

import android.graphics.RectF;

import com.talsavia.book.model.Summary;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen rectangles an excerpt's underline covers on a page, with their bounds.
 */
public class HighlightRects {
    public Summary summary;
    public float lineHeight;
    /**
     * left and top start at Float.MAX_VALUE, so the first rectangle sets them, while right and
     * bottom start at 0 and only grow.
     */
    public float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right, bottom;
    private final List<RectF> rects = new ArrayList<>();

    /**
     * The parameters come in the order top, left, right, bottom, which differs from RectF's own
     * order.
     */
    public void addRect(float top, float left, float right, float bottom) {
        rects.add(new RectF(left, top, right, bottom));
        this.left = Math.min(this.left, left);
        this.top = Math.min(this.top, top);
        this.right = Math.max(this.right, right);
        this.bottom = Math.max(this.bottom, bottom);
    }

    void addAll(HighlightRects other) {
        for (RectF r : other.rects) {
            addRect(r.top, r.left, r.right, r.bottom);
        }
        // lineHeight is overwritten, so after several merges it holds the last one merged.
        lineHeight = other.lineHeight;
    }

    public boolean isEmpty() {
        return rects.isEmpty();
    }

    public boolean contains(float x, float y) {
        for (RectF r : rects) {
            if (r.contains(x, y)) return true;
        }
        return false;
    }
}
