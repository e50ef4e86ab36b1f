/*
 * Identifies an excerpt span on one page by byte range and Summary.
 */
package com.talsavia.book.reader.layout;

import com.talsavia.book.model.Summary;

/**
 * An excerpt's byte range [start, end) as far as it shows on one page.
 */
public class HighlightSpan {
    public final int start;
    public final int end;
    public final String text;
    public final Summary summary;

    public HighlightSpan(int start, int end, String text, Summary summary) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.summary = summary;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HighlightSpan)) return false;
        HighlightSpan h = (HighlightSpan) o;
        // summary is compared by identity, so equal ranges belonging to different Summary objects
        // stay distinct.
        return start == h.start && end == h.end && summary == h.summary;
    }

    @Override
    public int hashCode() {
        // Only start and end are hashed, which stays consistent with equals.
        return start * 31 + end;
    }
}
