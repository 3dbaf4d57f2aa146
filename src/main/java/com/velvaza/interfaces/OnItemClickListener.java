/*
 * Callback handing one item position, as an int, to its implementer.
 */
package com.velvaza.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
