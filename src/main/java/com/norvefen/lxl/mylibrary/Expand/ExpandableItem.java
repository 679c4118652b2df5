package com.norvefen.lxl.mylibrary.Expand;

/**
 * One entry of an ExpandableSelector: an icon resource and an optional title.
 */
public class ExpandableItem {
    private int resourceId;
    private String title;

    public ExpandableItem() {
    }

    public ExpandableItem(int resourceId, String title) {
        this.resourceId = resourceId;
        this.title = title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getTitle() {
        return title;
    }
}
