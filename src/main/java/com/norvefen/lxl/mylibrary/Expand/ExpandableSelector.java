package com.norvefen.lxl.mylibrary.Expand;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating action selector. Child i is the view of item i: item 0 is the icon-only toggle and is
 * drawn at the bottom, items 1..n (icon above title) are stacked above it and stay GONE while the
 * selector is collapsed. A tap on item 0 while collapsed expands the selector; while expanded a
 * tap on any item is passed to the OnExpandableItemClickListener.
 */
public class ExpandableSelector extends LinearLayout {
    private final List<ExpandableItem> expandableItems = new ArrayList<>();
    private boolean expanded;
    private OnExpandableItemClickListener onExpandableItemClickListener;
    private ExpandableSelectorListener expandableSelectorListener;

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onItemClick(indexOfChild(view), view);
        }
    };

    public ExpandableSelector(Context context) {
        super(context);
        init();
    }

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the current items. Item 0 shows only its icon; the others show icon and title and
     * are hidden until the selector is expanded.
     */
    public void showExpandableItems(List<ExpandableItem> items) {
        removeAllViews();
        expandableItems.clear();
        expanded = false;
        if (items == null) {
            return;
        }
        expandableItems.addAll(items);
        for (int i = 0; i < expandableItems.size(); i++) {
            TextView itemView = createItemView();
            bindItem(itemView, i, expandableItems.get(i));
            itemView.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.onExpandableItemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.expandableSelectorListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Hides items 1..n. Does nothing when the selector is already collapsed.
     */
    public void collapse() {
        if (!expanded) {
            return;
        }
        if (expandableSelectorListener != null) {
            expandableSelectorListener.onCollapse();
        }
        expanded = false;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        if (expandableSelectorListener != null) {
            expandableSelectorListener.onCollapsed();
        }
    }

    /**
     * Replaces the icon and title of item index in place.
     */
    public void updateExpandableItem(int index, ExpandableItem item) {
        if (item == null || index < 0 || index >= expandableItems.size() || index >= getChildCount()) {
            return;
        }
        expandableItems.set(index, item);
        bindItem((TextView) getChildAt(index), index, item);
    }

    private void expand() {
        if (expandableSelectorListener != null) {
            expandableSelectorListener.onExpand();
        }
        expanded = true;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        if (expandableSelectorListener != null) {
            expandableSelectorListener.onExpanded();
        }
    }

    private void onItemClick(int index, View view) {
        if (index < 0) {
            return;
        }
        if (!expanded) {
            if (index == 0) {
                expand();
            }
            return;
        }
        if (onExpandableItemClickListener != null) {
            onExpandableItemClickListener.onExpandableItemClickListener(index, view);
        }
    }

    private TextView createItemView() {
        TextView itemView = new TextView(getContext());
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        itemView.setTextColor(Color.DKGRAY);
        int padding = dp(4);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setCompoundDrawablePadding(dp(2));
        itemView.setClickable(true);
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }

    private void bindItem(TextView itemView, int index, ExpandableItem item) {
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getResourceId(), 0, 0);
        String title = item.getTitle();
        itemView.setText(index == 0 || title == null ? "" : title);
    }

    /**
     * Measured like a vertical LinearLayout, but laid out from the bottom up so item 0 (the
     * toggle) sits at the bottom and the other items open above it, centred horizontally.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int bottom = b - t - getPaddingBottom();
        int contentLeft = getPaddingLeft();
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            bottom -= lp.bottomMargin;
            int top = bottom - childHeight;
            int left = contentLeft + (contentWidth - childWidth) / 2
                    + lp.leftMargin - lp.rightMargin;
            child.layout(left, top, left + childWidth, bottom);
            bottom = top - lp.topMargin;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
