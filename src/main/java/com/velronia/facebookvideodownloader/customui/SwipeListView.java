/*
 * Sorts each touch gesture on the list into one of two modes: ACTION_DOWN records the point and
 * the slidable row under it, the first move past the touch slop chooses between sliding that row
 * and normal list handling, and the release snaps the row open or shut. onInterceptTouchEvent and
 * onTouchEvent share this tracking through trackDrag, so a gesture is handled the same way whether
 * a row or the list itself received ACTION_DOWN. At most one row stays open, tracked in
 * openedView.
 */
package com.velronia.facebookvideodownloader.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to reveal a right-hand view (for example a delete button).
 * Each row is expected to be a horizontal layout: a left view as wide as the list, followed by a
 * right view of rightViewWidth pixels lying beyond the row's right edge. A row is opened by
 * scrolling the row view itself (scrollTo) by rightViewWidth.
 *
 * Only a real horizontal drag is intercepted; taps and vertical drags are left to the rows and
 * to ListView, so item clicks and the right view's own click listener keep working.
 */
public class SwipeListView extends ListView {

    /** No gesture in progress. */
    private static final int MODE_NONE = 0;
    /** Finger is down but has not moved beyond the touch slop yet. */
    private static final int MODE_UNDECIDED = 1;
    /** The gesture slides a row. */
    private static final int MODE_HORIZONTAL = 2;
    /** The gesture belongs to ListView (vertical scroll, tap, or a row that cannot slide). */
    private static final int MODE_OTHER = 3;

    /**
     * How far in pixels a finger may wander before a gesture counts as a drag, scaled for screen
     * density.
     */
    private final int touchSlop;

    /**
     * Stays 0 until setRightViewWidth is called, and while it is 0 no row can slide.
     */
    private int rightViewWidth;
    private boolean headerViewCanSwipe;

    private int touchMode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * The row's scroll at ACTION_DOWN, so a drag on an open row continues from rightViewWidth
     * instead of jumping back to 0.
     */
    private int downScrollX;

    /** The slidable row under the finger at ACTION_DOWN, or null. */
    private View touchedView;
    /** The row currently left open, or null. */
    private View openedView;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Width in pixels of each row's right view, which is also how far an open row is slid. */
    public void setRightViewWidth(int rightViewWidth) {
        // Negative widths become 0, which turns sliding off.
        this.rightViewWidth = Math.max(0, rightViewWidth);
    }

    /** Whether header views (positions below getHeaderViewsCount()) may slide too. */
    public void setHeaderViewCanSwipe(boolean headerViewCanSwipe) {
        this.headerViewCanSwipe = headerViewCanSwipe;
    }

    /** Slides every visible row back to its closed position. */
    public void hiddenAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every visible row is reset, then openedView as well, since it may have scrolled out
            // of the visible children.
            if (child != null && child.getScrollX() != 0) {
                child.scrollTo(0, 0);
            }
        }
        if (openedView != null && openedView.getScrollX() != 0) {
            openedView.scrollTo(0, 0);
        }
        openedView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackDrag(ev)) {
            // The child gets ACTION_CANCEL; the rest of the gesture comes to onTouchEvent.
            return true;
        }
        // Up or cancel arriving here means no slide began, so the recorded down state is dropped
        // before the next gesture.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A child handled the whole gesture (e.g. a tap on a row or its right view).
            resetGesture();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackDrag(ev)) {
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The end of a slide: the row snaps open or shut, and the event is consumed so
            // ListView does not take the release as an item click.
            if (touchMode == MODE_HORIZONTAL) {
                settle();
                resetGesture();
                return true;
            }
            resetGesture();
        } else if (touchMode == MODE_HORIZONTAL) {
            return true;
        }
        // In MODE_UNDECIDED or MODE_OTHER every event, ACTION_DOWN included, also reaches
        // ListView, so taps, long presses and vertical scrolling work as usual.
        return super.onTouchEvent(ev);
    }

    /**
     * Follows ACTION_DOWN and ACTION_MOVE; returns true while the gesture slides a row, after
     * moving the row with the finger.
     */
    private boolean trackDrag(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (touchMode == MODE_UNDECIDED) {
                decideMode(ev);
            }
            if (touchMode == MODE_HORIZONTAL) {
                dragTo(ev);
                return true;
            }
        }
        return false;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchMode = MODE_UNDECIDED;
        touchedView = findSlidableRow((int) downX, (int) downY);
        // With no slidable row under the finger touchedView is null, and decideMode will then
        // choose MODE_OTHER.
        downScrollX = touchedView == null ? 0 : touchedView.getScrollX();
    }

    private void resetGesture() {
        touchMode = MODE_NONE;
        touchedView = null;
    }

    /**
     * Called on the first moves after ACTION_DOWN; decides once the finger has gone beyond the
     * touch slop whether this gesture slides a row or belongs to the list.
     */
    private void decideMode(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        // Worked example with a slop of 16 px: a move of dx -10, dy 4 stays undecided; dx -20, dy
        // 5 on a slidable row turns horizontal; dx -20, dy 25 goes to the list.
        if (absDx <= touchSlop && absDy <= touchSlop) {
            return;
        }
        // A left drag opens a row; a right drag only makes sense on a row that is (partly) open.
        if (touchedView != null && absDx > absDy && (dx < 0 || downScrollX > 0)) {
            touchMode = MODE_HORIZONTAL;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Clears ListView's pressed state and pending long press for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // Sent to super directly, so it skips this class's own handling and touchMode stays
            // MODE_HORIZONTAL.
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Only one row stays open: starting to slide a different row shuts the previous one at
            // once.
            if (openedView != null && openedView != touchedView) {
                openedView.scrollTo(0, 0);
                openedView = null;
            }
        } else {
            touchMode = MODE_OTHER;
            touchedView = null;
        }
    }

    private void dragTo(MotionEvent ev) {
        if (touchedView == null) {
            return;
        }
        // The row scrolls by how far the finger moved left. With rightViewWidth 200 and a closed
        // row touched at x 300, a move to x 180 gives 120, a move to x 50 gives 250, held at 200;
        // on an open row (downScrollX 200) a move from 300 to 350 gives 150.
        int scrollX = downScrollX + (int) (downX - ev.getX());
        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > rightViewWidth) {
            scrollX = rightViewWidth;
        }
        touchedView.scrollTo(scrollX, 0);
    }

    /** On release a row stays open if slid past half of the right view, otherwise it closes. */
    private void settle() {
        if (touchedView == null) {
            return;
        }
        // With rightViewWidth 200: released at 120 (240 > 200) the row opens to 200; at 100 (200,
        // not greater) or 90 it closes.
        if (touchedView.getScrollX() * 2 > rightViewWidth) {
            touchedView.scrollTo(rightViewWidth, 0);
            if (openedView != null && openedView != touchedView) {
                openedView.scrollTo(0, 0);
            }
            openedView = touchedView;
        } else {
            touchedView.scrollTo(0, 0);
            if (openedView == touchedView) {
                openedView = null;
            }
        }
    }

    /** The row view at the given point if it may slide, else null. */
    private View findSlidableRow(int x, int y) {
        if (rightViewWidth <= 0) {
            return null;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        if (position < getHeaderViewsCount() && !headerViewCanSwipe) {
            return null;
        }
        // getCount includes headers and footers, so with a count of 11 and one footer, position 10
        // is the footer and is refused.
        if (position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        // Visible children are indexed from the first visible position: position 12 with first
        // visible 10 is child 2.
        return getChildAt(position - getFirstVisiblePosition());
    }
}
