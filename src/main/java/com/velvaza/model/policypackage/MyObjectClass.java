/*
 * Pairs an untyped Object with an int tag, which callers can read through getDataType before
 * casting the object.
 */
package com.velvaza.model.policypackage;

public class MyObjectClass {

    Object object;
    int dataType;

    public int getDataType() {
        return dataType;
    }

    public Object getObject() {
        return object;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
