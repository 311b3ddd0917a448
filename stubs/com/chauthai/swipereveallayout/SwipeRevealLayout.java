// Stand-in for SwipeRevealLayout (the library is not served here): the first child is the back layer, the second the front; dragging the front away from the back child's side, by up to its width, reveals the back, and on release it settles open or closed and tells the listener.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startOffset = front().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            if (dragging && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onInterceptTouchEvent(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            slide(startOffset + ev.getX() - downX);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // This stub settles at once with no animation, and a fling's speed plays no part; the
            // library animates to the nearer state and can also open or close on a fast fling.
            settle(Math.abs(front().getTranslationX()) > Math.abs(range()) / 2 ? range() : 0);
        }
        return true;
    }

    private View front() {
        return getChildAt(1);
    }

    private float range() {
        View back = getChildAt(0);
        // The side is inferred from where the back child sits; the library reads a drag edge
        // attribute instead, and that edge may also be top or bottom.
        return back.getLeft() < getWidth() - back.getRight() ? back.getWidth() : -back.getWidth();
    }

    private void slide(float offset) {
        float range = range();
        offset = Math.max(Math.min(0, range), Math.min(Math.max(0, range), offset));
        front().setTranslationX(offset);
        if (swipeListener != null && range != 0) {
            swipeListener.onSlide(this, offset / range);
        }
    }

    private void settle(float offset) {
        slide(offset);
        boolean opened = front().getTranslationX() != 0;
        if (swipeListener != null) {
            if (opened) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
    }
}
