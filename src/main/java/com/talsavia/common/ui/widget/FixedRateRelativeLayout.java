/*
 * A RelativeLayout whose height is derived from its width by whRate, taken from XML or from
 * setWHRate. A positive ratio replaces the height spec before RelativeLayout's own measuring runs.
 */
package com.talsavia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talsavia.common.R;

public class FixedRateRelativeLayout extends RelativeLayout {

    private float whRate;

    public FixedRateRelativeLayout(Context context) {
        this(context, null);
    }

    public FixedRateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedRateRelativeLayout);
        // The default of 0 keeps ordinary RelativeLayout measuring.
        whRate = typedArray.getFloat(R.styleable.FixedRateRelativeLayout_frRlWhRate, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRate > 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / whRate);
            // Example: width 1080 with whRate 2.0 gives an exact height of 540, truncated by the
            // int cast.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWHRate(float rate){
        whRate = rate;
    }
}
