package com.velvaza.model.policypackage;

/**
 * The add-country controls row of the country policy section, with its label.
 */
public class AddCountryModel {

    private String title;

    public AddCountryModel(String title) {
        this.title = title;
    }
}
