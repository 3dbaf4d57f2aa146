package com.velvaza.model;

/**
 * One page of the picture pager: the resource (a drawable or a colour) its image view shows.
 */
public class ModelObject {

    private int mLayoutResId;

    public ModelObject(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
