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
     * cleared is true when the text selection was removed.
     */
    public void onSelectionChanged(boolean cleared);
}
