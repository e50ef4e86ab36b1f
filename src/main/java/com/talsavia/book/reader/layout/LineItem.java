package com.talsavia.book.reader.layout;

/**
 * One drawn line of a paragraph. indent is set on a paragraph's first line only (see
 * ParagraphLayout.splitLines).
 */
public class LineItem {
    private String text;
    private int indent;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }
}
