package com.talsavia.book.reader;

import android.view.MotionEvent;

/**
 * 描述:    阅读界面事件监听封装接口
 */
public interface TouchCallback {

    /**
     * Delivers raw touch events from the reading view.
     */
    public void onTouch(MotionEvent e);

    /**
     * selected is true while a text selection is on the page, false once it is cleared.
     */
    public void onSelectionChanged(boolean selected);
}
