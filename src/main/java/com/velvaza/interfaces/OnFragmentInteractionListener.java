/*
 * Callback contract with two overloads: one takes a Uri, the other any object plus an action
 * string.
 */
package com.velvaza.interfaces;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
    void onFragmentInteraction(Object pushQueryReturn, String action);
}
