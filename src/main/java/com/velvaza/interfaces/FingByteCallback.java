/*
 * Callback receiving fingerprint bytes and exposing its FingerPrintUtils instance.
 */
package com.velvaza.interfaces;

import com.velvaza.utils.fingerprint.FingerPrintUtils;

public interface FingByteCallback {
    void fingCallback(byte[] bytes);

    FingerPrintUtils getFingPrintUtils();
}
