package com.velvaza.utils;

import android.content.Context;
import android.util.Log;

import java.security.Provider;
import java.security.Security;

/**
 * Checks that the device's security providers are recent enough for the app's connections: an
 * installed provider must offer TLS 1.2.
 */
public class CheckSecurityProvider {
    String TAG = getClass().getSimpleName();
    Context context;

    public CheckSecurityProvider(Context context) {
        this.context = context;
    }

    public boolean checkMethod() {
        try {
            Provider[] providers = Security.getProviders("SSLContext.TLSv1.2");
            if (providers != null && providers.length > 0) {
                Log.e(TAG, "TLSv1.2 provider " + providers[0].getName());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
