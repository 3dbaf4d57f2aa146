package com.velvaza.model.policypackage;

/**
 * A section heading of the manage-policy list and whether its section is open.
 */
public class HeadingModel {

    private String title;
    private boolean expanded;

    public HeadingModel(String title, boolean expanded) {
        this.title = title;
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
