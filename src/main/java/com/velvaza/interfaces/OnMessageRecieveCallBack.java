/*
 * Callback handing one received message string to its implementer.
 */
package com.velvaza.interfaces;

public interface OnMessageRecieveCallBack {
    void onMessageRecieve(String message);
}
