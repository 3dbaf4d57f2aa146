/*
 * Mutable pairing of a display string with a checked flag; the constructor takes the flag first
 * and the text second.
 */
package com.velvaza.model;

public class StringBoolModel {
    String str;
    boolean isChecked;

    public StringBoolModel(boolean isChecked, String text) {
        this.isChecked = isChecked;
        this.str = text;
    }

    public String getStr() {
        return str;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
