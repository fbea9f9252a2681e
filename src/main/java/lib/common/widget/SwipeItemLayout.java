/*
 * Supplies a RecyclerView touch listener that drags swipe rows sideways. onInterceptTouchEvent
 * watches every gesture. On down it records the start point and the row under the finger, and if
 * another row is open it shuts that row and takes the gesture. On move it claims the gesture once
 * the motion is clearly horizontal. onTouchEvent then scrolls the claimed row with the finger and
 * settles it on up or cancel. openItem and touchItem carry state between these calls.
 */
package lib.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are menu buttons shown by
 * dragging the row to the left (the row itself is com.nalan.swipeitem's SwipeItemLayout). The
 * touch listener here does the dragging for this version's (support-library) RecyclerView.
 */
public class SwipeItemLayout extends com.nalan.swipeitem.recyclerview.SwipeItemLayout {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Added to a RecyclerView: drags a row open or shut, settles it open or shut when the finger
     * lifts (open past half the menu), and shuts an open row when a touch starts anywhere else.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * The system's distance a finger may move before the motion counts as a drag.
         */
        private final int touchSlop;
        /**
         * The row this listener last left open; it is shut when a touch starts somewhere else.
         */
        private com.nalan.swipeitem.recyclerview.SwipeItemLayout openItem;
        private com.nalan.swipeitem.recyclerview.SwipeItemLayout touchItem;
        private float downX;
        private float downY;
        /**
         * The row's scroll at the down event, so dragging an already open row starts from its open
         * position instead of jumping back.
         */
        private int downScrollX;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Returns the child under the point if it is a swipe row, or else that child's first
         * direct child that is one. Deeper nesting is not searched, and null means no row is
         * there.
         */
        private static com.nalan.swipeitem.recyclerview.SwipeItemLayout itemUnder(RecyclerView rv, float x, float y) {
            View child = rv.findChildViewUnder(x, y);
            if (child instanceof com.nalan.swipeitem.recyclerview.SwipeItemLayout) {
                return (com.nalan.swipeitem.recyclerview.SwipeItemLayout) child;
            }
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof com.nalan.swipeitem.recyclerview.SwipeItemLayout) {
                        return (com.nalan.swipeitem.recyclerview.SwipeItemLayout) group.getChildAt(i);
                    }
                }
            }
            return null;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    touchItem = itemUnder(rv, downX, downY);
                    downScrollX = touchItem == null ? 0 : touchItem.getScrollX();
                    // Example: row A is open and the finger lands on row B. A closes, touchItem is
                    // cleared and true is returned, so this listener takes the gesture.
                    // onTouchEvent then ignores it because touchItem is null.
                    if (openItem != null && openItem != touchItem && openItem.isOpen()) {
                        openItem.close();
                        openItem = null;
                        touchItem = null;
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (touchItem != null && !dragging) {
                        float dx = e.getX() - downX;
                        // Example with a slop of 8: dx=20 and dy=5 starts a drag. dx=20 and dy=25
                        // does not, leaving the gesture to the list's vertical scroll.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                            dragging = true;
                            // Keeps parent views from taking the gesture away while the row is
                            // being dragged.
                            rv.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Once dragging is true, returning true routes the rest of the gesture to
                    // onTouchEvent.
                    return dragging;
                default:
                    return dragging;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touchItem == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left raises the scroll. With downScrollX 0 and the finger
                    // 60 px to the left, x is 60. Clamped to a 150 px menu it stays 60, while a 30
                    // px move to the right gives -30, clamped to 0.
                    int x = downScrollX - (int) (e.getX() - downX);
                    touchItem.scrollTo(Math.max(0, Math.min(touchItem.getMenuWidth(), x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // With a 150 px menu, a scroll of 80 is past 75 and opens the row; a scroll of
                    // 75 or less closes it.
                    if (touchItem.getScrollX() > touchItem.getMenuWidth() / 2) {
                        touchItem.open();
                        openItem = touchItem;
                    } else {
                        touchItem.close();
                        if (openItem == touchItem) {
                            openItem = null;
                        }
                    }
                    // Clearing both fields makes the next down start a fresh gesture.
                    dragging = false;
                    touchItem = null;
                    break;
                default:
                    break;
            }
        }

        /**
         * Left empty, so this listener's own drag state is unaffected when a child disallows
         * interception.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
