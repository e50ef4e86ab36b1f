/*
 * Checks the measured sizes of FixedRateImageView, both inflated from the shelf cell layout with
 * its XML ratio and created in code with a height-over-width ratio.
 */
package com.talsavia.common.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.talsavia.book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixedRateTest {

    private static View measure(View view, int width, int height) {
        // Width comes as EXACTLY and height as AT_MOST, an upper bound the ratio stays under.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return view;
    }

    @Test
    public void measuredSizeFollowsTheRatio() {
        // The shelf cell's cover keeps the XML ratio 0.75 (width / height) at any width.
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.vw_book_item, null);
        View cover = item.findViewById(R.id.book_cover);
        measure(item, 300, 2000);
        // 300 / 0.75 = 400, and 600 likewise gives 800.
        assertEquals(400, cover.getMeasuredHeight());
        measure(item, 600, 2000);
        assertEquals(800, cover.getMeasuredHeight());

        // Set in code, a height-over-width ratio gives the width from the height.
        FixedRateImageView image = new FixedRateImageView(RuntimeEnvironment.getApplication());
        image.setHWRate(2f);
        measure(image, 500, 200);
        // With height over width 2 and at most 200 pixels of height, the width becomes 200 / 2 =
        // 100, below the 500 offered.
        assertEquals(100, image.getMeasuredWidth());
    }
}
