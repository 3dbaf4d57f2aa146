package com.velvaza.model;

/**
 * One entry of the navigation drawer: its title and the drawable shown beside it.
 */
public class NavigationDrawerModel {

    private String name;
    private int resourceId;

    public NavigationDrawerModel() {
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
