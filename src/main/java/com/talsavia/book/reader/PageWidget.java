/*
 * Shows the page that ReaderView reports as current and animates turns between two page bitmaps.
 * Touches start at onTouchEvent: a pending long press selects text, a drag after it stretches the
 * selection, a downward drag outside scroll mode becomes a pull, and a release goes to onRelease,
 * which may call turn. turn captures the old and new bitmaps, and a ValueAnimator drives progress
 * from 0 to 1. onDraw redraws from progress on each frame, and endTurn clears the animation state
 * and tells the listener when the animator ends. setup must run first: until then reader is null,
 * touches are refused and redraw does nothing.
 */
package com.talsavia.book.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talsavia.book.reader.layout.HighlightRects;
import com.talsavia.book.reader.selector.SelectorPopMenu;
import com.talsavia.book.util.DimenUtil;

import java.util.List;

/**
 * Shows the reader's current page and turns pages: taps on the left and right zones, horizontal
 * swipes (vertical ones in scroll mode) and nextPage/prevPage, animated as PageLayout's anim type
 * says (0 flip, 1 slide, 2 scroll). A long press selects text; a downward pull reports the
 * bookmark gesture.
 */
public class PageWidget extends View {

    /**
     * Only types 0 and 2 get their own constants; type 1 (slide) is whatever falls to the else
     * branch in onDraw.
     */
    private static final int ANIM_FLIP = 0;
    private static final int ANIM_SCROLL = 2;

    private ReaderView reader;
    private PageLayout layout;
    private TouchZoneDetector detector;
    private PageWidgetListener listener;
    private TouchCallback touchCallback;
    private boolean longTouchEnabled;
    private SelectorPopMenu popMenu;

    /**
     * shown is the bitmap drawn while no turn runs; fromBitmap and toBitmap are set only while a
     * turn is animating.
     */
    private Bitmap shown;
    private Bitmap fromBitmap;
    private Bitmap toBitmap;
    private boolean forward;
    private int animType;
    /**
     * Runs from 0 to 1 over the 300 ms animation and is read on each onDraw.
     */
    private float progress;
    private ValueAnimator animator;
    private final Paint shadowPaint = new Paint();
    /**
     * The shadow strip is 16 dp wide, and its gradient fades from translucent black at the page
     * edge to fully transparent.
     */
    private final int shadowWidth = DimenUtil.dpToPx(16);

    private final PointF down = new PointF();
    /**
     * A copy of the ACTION_DOWN event, taken with obtain and recycled at the next down, so that
     * onRelease can still ask which zone the finger went down in.
     */
    private MotionEvent downEvent;
    private boolean moved;
    private boolean longPressed;
    private boolean pulling;
    private boolean pullReady;
    /**
     * The downward pull must pass 60 dp from the down point before it counts as ready.
     */
    private final int pullDistance = DimenUtil.dpToPx(60);

    /**
     * Posted on ACTION_DOWN when long touch is enabled, and removed once the finger moves, lifts
     * or the gesture is cancelled.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // If the finger has already moved, the gesture is a swipe or a pull, not a long press.
            if (reader == null || moved) return;
            reader.onTouch(down.x, down.y, 2);
            // If no selection results, longPressed stays false, so the rest of the gesture is
            // handled as a normal tap or swipe.
            if (!reader.hasSelection()) return;
            longPressed = true;
            redraw();
            if (touchCallback != null) touchCallback.onSelectionChanged(true);
        }
    };

    public PageWidget(Context context) {
        super(context);
    }

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page layout, zones and shadow all depend on the size given here, so setup must run before
     * the view is touched or drawn.
     */
    public void setup(int width, int height, ReaderView reader) {
        this.reader = reader;
        this.layout = PageLayout.getInstance(width, height);
        this.detector = new TouchZoneDetector(width, height);
        shadowPaint.setShader(new LinearGradient(0, 0, shadowWidth, 0, 0x66000000, 0x00000000,
                Shader.TileMode.CLAMP));
    }

    public void setPageWidgetListener(PageWidgetListener listener) {
        this.listener = listener;
    }

    public void setLongTouchEnable(boolean enable) {
        this.longTouchEnabled = enable;
    }

    public void setLongTouchListener(TouchCallback callback) {
        this.touchCallback = callback;
    }

    /* Selection menu */

    public SelectorPopMenu createSelectorMenu(List<String> items, PageLayout theme) {
        popMenu = new SelectorPopMenu(getContext());
        popMenu.bind(this, items, theme);
        return popMenu;
    }

    /**
     * popMenu is dereferenced directly here and in the next two methods, so createSelectorMenu
     * must have run first.
     */
    public void setMenuClickListener(SelectorPopMenu.OnItemClickListener listener) {
        popMenu.setOnItemClickListener(listener);
    }

    public int getPopWindowHeight() {
        return popMenu.getHeight();
    }

    public void showPopMenu(int x, int y, boolean upArrow) {
        popMenu.showWithArrow(x, y, upArrow);
    }

    public void clearSelection() {
        if (reader == null) return;
        if (popMenu != null) popMenu.dismiss();
        reader.clearSelection();
        redraw();
        // Listeners are told only after the redraw, so the page on screen already lacks the
        // selection when they react.
        if (touchCallback != null) touchCallback.onSelectionChanged(false);
    }

    /* Pages */

    /**
     * Draws the current page again in place.
     */
    public void redraw() {
        if (reader == null) return;
        // A running turn is ended first. endTurn clears animator before it calls redraw again, so
        // this nested call finds no animator and does not loop.
        finishTurn();
        shown = reader.currentPage().getBitmap();
        invalidate();
    }

    /**
     * paging: the page shown is another one now (a jump), so the listener hears of it.
     */
    public void refresh(boolean paging) {
        redraw();
        if (paging && listener != null) listener.onPageChanged();
    }

    public void nextPage() {
        turn(true);
    }

    public void prevPage() {
        turn(false);
    }

    /**
     * A new turn ends any running one first, so a second tap during an animation completes the
     * first turn, with its end callbacks, before starting the next.
     */
    private void turn(boolean forward) {
        if (reader == null) return;
        finishTurn();
        if (reader.hasSelection()) clearSelection();
        // With nothing shown yet, redraw fetches the current page so that fromBitmap is not null.
        if (shown == null) redraw();
        PageBitmap target = forward ? reader.getNextPage() : reader.getPrevPage();
        if (target == null) {
            // Going forward past the end reports false (last page); going back past the start
            // reports true (first page).
            if (listener != null) listener.onPageBoundary(!forward);
            return;
        }
        this.forward = forward;
        // The type is captured when the turn starts, so a setting changed during the animation
        // does not alter the turn already running.
        animType = layout.getAnimType();
        fromBitmap = shown;
        toBitmap = target.getBitmap();
        progress = 0;
        if (listener != null) listener.onPageTurnStart();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also fires when finishTurn calls end(), because ValueAnimator.end() jumps
                // to the final value and calls onAnimationEnd.
                endTurn();
            }
        });
        animator.start();
    }

    private void finishTurn() {
        if (animator != null) animator.end();
    }

    private void endTurn() {
        // The guard lets a second end notification pass without repeating the callbacks.
        if (animator == null) return;
        animator = null;
        fromBitmap = null;
        toBitmap = null;
        // The bitmap shown after the turn is whatever reader.currentPage() now returns, not
        // toBitmap.
        redraw();
        if (listener != null) {
            listener.onPageTurnEnd();
            listener.onPageChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no turn running, the current page is drawn alone.
        if (animator == null || fromBitmap == null || toBitmap == null) {
            if (shown != null) canvas.drawBitmap(shown, 0, 0, null);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (animType == ANIM_FLIP) {
            // The page on top is cut back to an edge that sweeps across, with a shadow beside it.
            Bitmap under = forward ? toBitmap : fromBitmap;
            Bitmap over = forward ? fromBitmap : toBitmap;
            // Example: w = 1080 and progress 0.25 give edge 810 going forward, so the old page
            // shrinks from the right. Going back, edge is 270, and the new page grows in from the
            // left over the old one.
            float edge = w * (forward ? 1 - progress : progress);
            canvas.drawBitmap(under, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, edge, h);
            canvas.drawBitmap(over, 0, 0, null);
            canvas.restore();
            canvas.save();
            canvas.translate(edge, 0);
            // The shadow starts at the edge and stretches shadowWidth pixels to its right, over
            // the page beneath.
            canvas.drawRect(0, 0, shadowWidth, h, shadowPaint);
            canvas.restore();
        } else {
            // Slide moves both pages sideways, scroll moves them up or down.
            boolean vertical = animType == ANIM_SCROLL;
            float size = vertical ? h : w;
            // Example: a slide forward with w = 1080 and progress 0.5 gives shift -540 and next
            // 540, so the old page is half off to the left and the new one half in from the right.
            // Going back, the signs flip.
            float shift = (forward ? -1 : 1) * progress * size;
            float next = shift + (forward ? size : -size);
            canvas.drawBitmap(fromBitmap, vertical ? 0 : shift, vertical ? shift : 0, null);
            canvas.drawBitmap(toBitmap, vertical ? 0 : next, vertical ? next : 0, null);
        }
    }

    /* Touch */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (reader == null) return false;
        // The event goes through the detector's clampToView before any coordinate is read from it.
        detector.clampToView(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(event.getX(), event.getY());
                if (downEvent != null) downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                moved = false;
                longPressed = false;
                pulling = false;
                pullReady = false;
                if (longTouchEnabled) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                // Returning true on ACTION_DOWN is what makes Android deliver the rest of this
                // gesture to the view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved is set only once per gesture, when the detector first judges the finger to
                // have travelled far enough.
                if (!moved && detector.isMoved(event, down)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (longPressed) {
                    // dragging after a long press stretches the selection
                    reader.onTouch(event.getX(), event.getY(), 1);
                    redraw();
                    if (touchCallback != null) touchCallback.onSelectionChanged(true);
                } else if (moved) {
                    trackPull(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The pending long press is removed so that it cannot fire after a short tap.
                removeCallbacks(longPress);
                if (longPressed) {
                    // After a long press the release opens no page turn; the callback receives the
                    // event instead.
                    if (touchCallback != null) touchCallback.onTouch(event);
                } else if (pulling) {
                    endPull();
                } else {
                    onRelease(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // pullReady is cleared before endPull, so a cancelled pull reports onPullEnd but
                // never onPullRelease.
                if (pulling) {
                    pullReady = false;
                    endPull();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Checks run in a fixed order, and the first that applies consumes the release: clear a
     * selection, close the excerpt menu, close the toolbar, open a tapped excerpt, and only then
     * turn the page.
     */
    private void onRelease(MotionEvent event) {
        if (reader.hasSelection()) {
            clearSelection();
            return;
        }
        if (listener != null && listener.isSummaryMenuShown()) {
            listener.onSummaryClick(null);
            return;
        }
        if (listener != null && listener.isToolbarShown()) {
            listener.onCenterClick();
            return;
        }
        // Excerpts are hit-tested only on a plain tap, so a swipe that starts on an underline
        // still turns the page.
        if (!moved) {
            HighlightRects excerpt = reader.findHighlight(event);
            if (excerpt != null) {
                if (listener != null) listener.onSummaryClick(excerpt);
                return;
            }
        }
        boolean scroll = layout.getAnimType() == ANIM_SCROLL;
        // Without movement the zone decides: left is type 1 (back), right type 2 (forward).
        switch (detector.getGestureType(event, down, moved ? 0 : detector.getZone(downEvent))) {
            case 1:
                prevPage();
                break;
            case 2:
                nextPage();
                break;
            case 3:
                if (listener != null) listener.onCenterClick();
                break;
            // Types 4 and 5 turn pages only in scroll mode; in other modes a type-4 drag is the
            // pull, handled in trackPull.
            case 4:
                if (scroll) prevPage();
                break;
            case 5:
                if (scroll) nextPage();
                break;
        }
    }

    /**
     * A downward pull (outside scroll mode) reports start, ready past pullDistance, and cancel
     * when pulled back.
     */
    private void trackPull(MotionEvent event) {
        // Scroll mode uses vertical drags for turning, so no pull is tracked there; without a
        // listener there is nobody to tell.
        if (listener == null || layout.getAnimType() == ANIM_SCROLL) return;
        if (!pulling) {
            // A pull starts only on a move that the detector, with zone 0, classes as type 4.
            if (detector.getGestureType(event, down, 0) != 4) return;
            pulling = true;
            listener.onPullStart();
        }
        // Example: if pullDistance is 180 px, down.y is 100 and the finger is at y 300, then 200 >
        // 180 and the pull is ready. Moving back to y 250 gives 150, which fires onPullCancel.
        boolean ready = event.getY() - down.y > pullDistance;
        if (ready != pullReady) {
            pullReady = ready;
            if (ready) {
                listener.onPullReady();
            } else {
                listener.onPullCancel();
            }
        }
    }

    /**
     * It is called only while pulling is true, and trackPull sets pulling only when a listener is
     * present.
     */
    private void endPull() {
        pulling = false;
        if (pullReady) listener.onPullRelease();
        pullReady = false;
        listener.onPullEnd();
    }
}
