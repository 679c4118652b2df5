package com.norvefen.lxl.mylibrary.Expand;

public interface ExpandableSelectorListener {
    /**
     * Expand onExpand Allow user to bind UI Element when open the panel.
     */
    void onExpand();

    /**
     * after onExpand.
     */
    void onExpanded();

    /**
     * collapse onCollapse Allow user to update UI Element.
     */
    void onCollapse();

    /**
     * after onCollapse.
     */
    void onCollapsed();
}
