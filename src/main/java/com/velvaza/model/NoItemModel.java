package com.velvaza.model;

/**
 * Placeholder row shown in place of an empty policy section; holds only the text to show.
 */
public class NoItemModel {

    private String title;

    public NoItemModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
