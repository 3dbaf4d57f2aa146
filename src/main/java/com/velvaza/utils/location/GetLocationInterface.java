/*
 * Callback that receives the Location a GetLocation obtains.
 */
package com.velvaza.utils.location;

import android.location.Location;

public interface GetLocationInterface {
    void locationResult(Location location);
}
