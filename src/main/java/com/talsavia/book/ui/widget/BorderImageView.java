/*
 * Draws a stroked rectangle over the image's edges while the selected flag is set; setSelect flips
 * the flag and asks for a redraw, and onDraw paints the image first and then the border on top of
 * it.
 */
package com.talsavia.book.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsavia.book.R;

/**
 * An ImageView that draws a border along its edges while it is selected (the current reading
 * theme in the toolbar's theme grid).
 */
public class BorderImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean select;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, scaled to the screen's density.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(getResources().getColor(R.color.toolbar_theme_border));
    }

    public void setSelect(boolean select) {
        if (this.select != select) {
            this.select = select;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (select) {
            // A stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // the whole line inside the view.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
