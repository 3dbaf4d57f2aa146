package com.velvaza.model.policypackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of typed rows. Each inserted item is wrapped in a MyObjectClass tagged with the given
 * dataType; rows keep the order in which they were inserted.
 */
public class GenericListObject {

    private ArrayList<MyObjectClass> genericObjList = new ArrayList<>();

    public GenericListObject() {
    }

    /**
     * A null list adds nothing, so a section missing from the JSON simply has no rows.
     */
    public void insert(int dataType, List<?> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            MyObjectClass myObjectClass = new MyObjectClass();
            myObjectClass.setDataType(dataType);
            myObjectClass.setObject(items.get(i));
            genericObjList.add(myObjectClass);
        }
    }

    public ArrayList<MyObjectClass> getgenericObjList() {
        return genericObjList;
    }
}
