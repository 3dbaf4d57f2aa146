/*
 * Callback for one string result; ReceiveOTPActivity gets HandleXMLData's outcome through it.
 */
package com.velvaza.interfaces;

public interface iPcallBack {
    void myIpCallBack(String result);
}
