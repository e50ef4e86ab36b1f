/*
 * A LinearLayout whose height follows its width by whRate, taken from XML or from setWHRate.
 * Rather than setting its own size, onMeasure rewrites the height spec and lets LinearLayout
 * measure its children against it.
 */
package com.talsavia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talsavia.common.R;

public class FixedRateLinearLayout extends LinearLayout {

    private float whRate;

    public FixedRateLinearLayout(Context context) {
        this(context, null);
    }

    public FixedRateLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedRateLinearLayout);
        // The default of 0 leaves measuring unchanged.
        whRate = typedArray.getFloat(R.styleable.FixedRateLinearLayout_frLLWhRate, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRate > 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / whRate);
            // EXACTLY fixes the layout and its children to the derived height: width 720 with
            // whRate 1.6 gives 450.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWHRate(float rate){
        whRate = rate;
    }
}
