package com.talsavia.book.reader.layout;

/**
 * State handed from paragraph to paragraph while a page is filled: the height still free, the
 * byte offset where the text not placed begins, and whether the paragraph starts with an indent
 * and is wrapped forward (or, without wrap, cut from its head).
 */
public class LayoutInfo {
    public float availableHeight;
    public int remaining;
    public boolean indent;
    public boolean wrap = true;
}
