package com.talsavia.book.reader.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.selector.Selection;

/**
 * One block of a laid-out page. charOffset is a byte offset in the file's charset (see
 * TextPager for how a paragraph's value is chosen) and charset names that encoding.
 */
public abstract class Element {
    protected PageLayout style;
    protected int charOffset;
    protected String charset;

    public abstract float getHeight();

    public abstract Selection findCharAt(RectF rect, float x, float y);

    public abstract void draw(float offsetX, float offsetY, Canvas canvas);
}
