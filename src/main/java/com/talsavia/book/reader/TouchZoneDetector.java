/*
 * Classifies taps and drags on the reading view by comparing a MotionEvent with the finger-down
 * point and the view size given at construction. getZone splits the screen into three tap zones,
 * getGestureType turns a movement or a zone into a numeric code, and isPageTurn tells which codes
 * turn pages. The clamp methods pull event coordinates back inside the view.
 */
package com.talsavia.book.reader;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talsavia.book.ShuApplication;
import com.talsavia.book.util.DimenUtil;

/**
 * 描述:    点击区域检测   用于告诉活动 来执行具体操作
 */
public class TouchZoneDetector {

    private int width;
    private int height;

    public TouchZoneDetector(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True for a downward finger move (y increasing) that is mainly vertical: under 10 px
     * horizontal and over 20 px vertical, or a vertical/horizontal ratio of at least 2.
     */
    private boolean isSwipeDown(MotionEvent e, PointF down) {
        if (e.getY() < down.y) return false;

        float x = Math.abs(e.getX() - down.x);
        float y = Math.abs(e.getY() - down.y);

        if (x < 10 && y > 20) return true;

        // With no horizontal movement the ratio is infinite and counts as vertical; with no
        // movement at all it is NaN and fails.
        return y / x >= 2;
    }

    private boolean isSwipeUp(MotionEvent e, PointF down) {
        if (e.getY() > down.y) return false;

        float x = Math.abs(e.getX() - down.x);
        float y = Math.abs(e.getY() - down.y);

        if (x < 10 && y > 20) return true;

        // Upward moves need a steeper ratio than downward ones, 3 rather than 2.
        return y / x >= 3;
    }

    public int getZone(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // Integer division sets the bounds. In a 900 x 1500 view, zone 1 is x above 300 up to 600
        // with y above 300 up to 1200. Zone 2 is the left third plus the middle strip at y 300 or
        // less. Zone 3 is the right third and the middle strip below y 1200.
        if (x > width / 3 && x <= width * 2 / 3 &&
                y > height / 5 && y <= height * 4 / 5) return 1;
        else if (x <= width / 3 || (x > width / 3 &&
                x <= width * 2 / 3 && y <= height / 5)) return 2;
        else return 3;
    }

    /**
     * Codes: 4 and 5 are vertical swipes, 1 is a move right, 2 is a move left. Without movement,
     * zone 2 maps to 1, 3 maps to 2, and anything else maps to 3.
     */
    public int getGestureType(MotionEvent e, PointF down, int zone) {
        // Past about 10 dp of movement, vertical swipes are tested before the horizontal
        // direction.
        if (isBeyondSlop(e, down, 10)) {
            if (isSwipeDown(e, down))
                return 4;
            else if (isSwipeUp(e, down))
                return 5;
            else if (e.getX() > down.x)
                return 1;
            else if (e.getX() < down.x)
                return 2;
        }

        if (zone == 2) return 1;
        if (zone == 3) return 2;

        return 3;
    }

    public boolean isPageTurn(int type) {
        return type == 2 ||
                type == 1;
    }

    public boolean isMoved(MotionEvent event, PointF down) {
        return isBeyondSlop(event, down, 10);
    }

    public boolean isMiddleY(MotionEvent event) {
        float y = event.getY();
        // The middle third of the height, bounds included.
        return y >= height / 3 && y <= height * 2 / 3;
    }

    public boolean isBeyondSlop(
            MotionEvent e,
            PointF reference,
            int scaledDIP
    ) {

        float deltaX = Math.abs(reference.x - e.getX());
        float deltaY = Math.abs(reference.y - e.getY());
        float scaledPx = 0;

        // The pixel threshold is the converted dp value, but never less than the raw number. A
        // scaledDIP of 0 or less gives a threshold of 0, so any movement counts.
        if (scaledDIP > 0) {
            scaledPx = scaledDIP;
            float converted = DimenUtil.dpToPx(scaledPx, ShuApplication.getAppContext());
            if (!(converted < scaledPx)) {
                scaledPx = converted;
            }
        }

        return deltaX > scaledPx || deltaY > scaledPx;

    }

    public void clampToView(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Keeps points 0.1 px inside the view: an x of -5 becomes 0.1, and an x equal to width
        // becomes width - 0.1.
        if (x < 0.1f) x = 0.1f;
        else if (x >= width - 0.1f) x = width - 0.1f;

        if (y < 0.1f) y = 0.1f;
        else if (y >= height - 0.1f) y = height - 0.1f;

        event.setLocation(x, y);
    }

    public void clampYToTop(MotionEvent event) {
        float x = event.getX();
        // Keeps x and moves the point to just below the top edge.
        float y = 0.1f;

        event.setLocation(x, y);
    }

}
