/*
 * An ImageView whose measured size follows a ratio, read from XML attributes or set in code. When
 * whRate is positive, the height comes from the width spec. Otherwise a positive hwRate gives the
 * width from the height spec, and with neither set the view measures normally.
 */
package com.talsavia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsavia.common.R;

public class FixedRateImageView extends ImageView {

    private float whRate;
    private float hwRate;

    public FixedRateImageView(Context context) {
        this(context, null);
    }

    public FixedRateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedRateImageView);
        // Both attributes default to 0, which turns that ratio off in onMeasure.
        whRate = typedArray.getFloat(R.styleable.FixedRateImageView_frIvWhRate,0);
        hwRate = typedArray.getFloat(R.styleable.FixedRateImageView_frIvHwRate,0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRate > 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with whRate 1.5 gives height 200, truncated by the int cast; the
            // height spec is ignored.
            int height = (int) (width / whRate);
            setMeasuredDimension(width, height);
        }else if(hwRate > 0.0f){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 200 with hwRate 2 gives width 100; this branch is reached only when
            // whRate is not positive.
            int width = (int) (height/hwRate);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new rate is used on the next measure pass.
     */
    public void setHWRate(float rate){
        hwRate = rate;
    }

    public void setWHRate(float rate){
        whRate = rate;
    }
}
