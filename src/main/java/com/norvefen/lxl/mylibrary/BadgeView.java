package com.norvefen.lxl.mylibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count badge shown at the top-right corner of a target view. The target is moved
 * into a FrameLayout that takes its place (same index and layout params) in the old parent; the
 * target keeps its id. A second badge on the same target reuses that FrameLayout and replaces the
 * earlier badge. The badge starts hidden until show() is called.
 */
public class BadgeView extends TextView {
    /** Tag put on the FrameLayout that wraps a target, so it is reused rather than wrapped again. */
    private static final String CONTAINER_TAG = "com.norvefen.lxl.mylibrary.BadgeView.container";

    public BadgeView(Context context, View target) {
        super(context);
        init();
        applyTo(target);
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setIncludeFontPadding(false);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(8));
        background.setColor(Color.RED);
        setBackgroundDrawable(background);

        setVisibility(View.GONE);
    }

    private void applyTo(View target) {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        FrameLayout container;
        if (parent instanceof FrameLayout && CONTAINER_TAG.equals(((FrameLayout) parent).getTag())) {
            container = (FrameLayout) parent;
            // An earlier badge on this target is replaced by this one.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof BadgeView) {
                    container.removeViewAt(i);
                }
            }
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            container = new FrameLayout(getContext());
            container.setTag(CONTAINER_TAG);
            if (lp != null) {
                group.addView(container, index, lp);
            } else {
                group.addView(container, index);
            }
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            group.invalidate();
        } else {
            // The target is not attached to a parent: there is nothing to put the badge into.
            return;
        }
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        int margin = dp(2);
        badgeParams.setMargins(margin, margin, margin, margin);
        container.addView(this, badgeParams);
    }

    /**
     * Makes the badge visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
