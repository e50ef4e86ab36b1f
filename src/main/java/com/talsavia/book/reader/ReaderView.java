/*
 * Calls the page widget makes on its renderer: fetch the current, next or previous page bitmap,
 * turn pages without drawing, pass touches, and query or clear the text selection and highlights.
 */
package com.talsavia.book.reader;

import android.view.MotionEvent;

import com.talsavia.book.reader.layout.HighlightRects;

/**
 * 描述:    页面渲染 需要实现的基本方法接口
 */
public interface ReaderView {

    public HighlightRects findHighlight(MotionEvent e);

    public PageBitmap currentPage();

    public void onTouch(float currentX, float currentY, int action);

    public PageBitmap getNextPage();

    public PageBitmap getPrevPage();

    public void turnNext();

    public void turnPrev();

    public void clearSelection();

    public boolean hasSelection();

}
