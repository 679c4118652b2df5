package com.norvefen.lxl.mylibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical LinearLayout whose draggable children can be reordered by dragging their handle.
 * A drag starts once the finger on a handle has moved further than the touch slop. While
 * dragging, the child follows the finger; when its centre passes the centre of the neighbouring
 * draggable child, the two change places in the layout. Children that were not made draggable
 * never move. A tap that does not move past the slop is left to the handle, so its click
 * listener still fires.
 */
public class DragLinearLayout extends LinearLayout {
    /** Draggable child mapped to its drag handle. */
    private final Map<View, View> draggableChildren = new HashMap<>();
    /** Expected top of each child while a drag runs; refreshed from the real layout in onLayout. */
    private final Map<View, Integer> childTops = new HashMap<>();

    private final int touchSlop;

    private View pressedChild;
    private View draggedChild;
    private float downRawY;
    private int dragStartTop;
    private int dragOffset;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setChildrenDrawingOrderEnabled(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes child draggable by touching dragHandle (which may be child itself or one of its
     * descendants).
     */
    public void setViewDraggable(final View child, View dragHandle) {
        if (child == null || dragHandle == null) {
            return;
        }
        draggableChildren.put(child, dragHandle);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(child, v, event);
            }
        });
    }

    private boolean onHandleTouch(View child, View handle, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (draggedChild != null || indexOfChild(child) < 0) {
                    return false;
                }
                pressedChild = child;
                downRawY = event.getRawY();
                // A clickable handle handles the down itself (so its click still works) and
                // stays the touch target; any other handle needs this listener to keep it.
                return !(handle.isClickable() || handle.isLongClickable());
            case MotionEvent.ACTION_MOVE:
                if (pressedChild != child) {
                    return false;
                }
                int dy = (int) (event.getRawY() - downRawY);
                if (draggedChild == null) {
                    if (Math.abs(dy) <= touchSlop) {
                        return false;
                    }
                    startDrag(child, handle, event);
                }
                onDrag(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = draggedChild != null && draggedChild == child;
                if (pressedChild == child) {
                    pressedChild = null;
                }
                if (wasDragging) {
                    stopDrag();
                    return true;
                }
                return false;
            default:
                return draggedChild != null;
        }
    }

    private void startDrag(View child, View handle, MotionEvent event) {
        // The handle's own press (and the click it would fire on up) is cancelled.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        handle.onTouchEvent(cancel);
        cancel.recycle();
        handle.setPressed(false);
        handle.cancelLongPress();

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        draggedChild = child;
        snapshotChildTops();
        dragStartTop = child.getTop();
        dragOffset = 0;
        invalidate();
    }

    private void onDrag(int dy) {
        View child = draggedChild;
        dragOffset = dy;
        int height = child.getHeight();
        int centre = dragStartTop + dragOffset + height / 2;

        boolean swapped = true;
        while (swapped) {
            swapped = false;
            int index = indexOfChild(child);
            View below = neighbour(index, 1);
            if (below != null && centre > topOf(below) + below.getHeight() / 2) {
                swapWithBelow(child, below);
                swapped = true;
                continue;
            }
            View above = neighbour(index, -1);
            if (above != null && centre < topOf(above) + above.getHeight() / 2) {
                swapWithAbove(child, above);
                swapped = true;
            }
        }
        updateDraggedTranslation();
    }

    private void stopDrag() {
        View child = draggedChild;
        draggedChild = null;
        dragOffset = 0;
        childTops.clear();
        if (child != null) {
            child.setTranslationY(0);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The nearest visible child above (direction -1) or below (direction 1) index, or null when
     * there is none or it is not draggable.
     */
    private View neighbour(int index, int direction) {
        if (index < 0) {
            return null;
        }
        for (int i = index + direction; i >= 0 && i < getChildCount(); i += direction) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            return draggableChildren.containsKey(view) ? view : null;
        }
        return null;
    }

    /** Moves below to just before child; the dragged child itself stays attached. */
    private void swapWithBelow(View child, View below) {
        LayoutParams childLp = (LayoutParams) child.getLayoutParams();
        LayoutParams belowLp = (LayoutParams) below.getLayoutParams();
        int childTop = topOf(child);
        int newBelowTop = childTop - childLp.topMargin + belowLp.topMargin;
        int newChildTop = childTop + below.getHeight() + belowLp.topMargin + belowLp.bottomMargin;

        removeView(below);
        addView(below, indexOfChild(child));

        childTops.put(below, newBelowTop);
        childTops.put(child, newChildTop);
    }

    /** Moves above to just after child; the dragged child itself stays attached. */
    private void swapWithAbove(View child, View above) {
        LayoutParams childLp = (LayoutParams) child.getLayoutParams();
        LayoutParams aboveLp = (LayoutParams) above.getLayoutParams();
        int aboveTop = topOf(above);
        int newChildTop = aboveTop - aboveLp.topMargin + childLp.topMargin;
        int newAboveTop = newChildTop + child.getHeight() + childLp.bottomMargin + aboveLp.topMargin;

        removeView(above);
        addView(above, indexOfChild(child) + 1);

        childTops.put(child, newChildTop);
        childTops.put(above, newAboveTop);
    }

    private int topOf(View view) {
        Integer top = childTops.get(view);
        return top != null ? top : view.getTop();
    }

    private void snapshotChildTops() {
        childTops.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            childTops.put(view, view.getTop());
        }
    }

    private void updateDraggedTranslation() {
        if (draggedChild != null) {
            draggedChild.setTranslationY(dragStartTop + dragOffset - draggedChild.getTop());
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (draggedChild != null) {
            snapshotChildTops();
            updateDraggedTranslation();
        }
    }

    /** The dragged child is drawn last, above its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragIndex = draggedChild == null ? -1 : indexOfChild(draggedChild);
        if (dragIndex < 0 || dragIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return dragIndex;
        }
        return i >= dragIndex ? i + 1 : i;
    }
}
