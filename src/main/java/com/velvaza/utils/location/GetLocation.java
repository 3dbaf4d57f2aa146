/*
 * Finds one device location and passes it to GetLocationInterface.locationResult, starting
 * fetchLocation straight from the constructor. The context must be an Activity. A missing
 * permission makes it request permissions with REQUEST_PERMISSION, and no enabled provider makes
 * it open the location settings with REQUEST_SETTINGS. In both cases it returns without calling
 * the callback, so a new GetLocation has to be built once that result arrives. A cached fix is
 * used when there is one; otherwise a single fresh update is requested on the main looper.
 */
package com.velvaza.utils.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Fetches the device's location as soon as it is built and hands it to the GetLocationInterface.
 * Missing location permission is requested with REQUEST_PERMISSION, and switched-off location
 * opens the location settings for REQUEST_SETTINGS; the activity handles both results and asks
 * again.
 */
public class GetLocation {
    /**
     * Request codes the host activity matches in its permission and activity result callbacks.
     */
    public static final int REQUEST_PERMISSION = 123;
    public static final int REQUEST_SETTINGS = 159;
    String TAG = getClass().getSimpleName();
    Context context;
    GetLocationInterface getLocationInterface;

    public GetLocation(Context context, GetLocationInterface getLocationInterface) {
        this.context = context;
        this.getLocationInterface = getLocationInterface;
        // Any exception while fetching is printed and swallowed, for example a ClassCastException
        // when the context is not an Activity. In that case the callback never fires.
        try {
            fetchLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchLocation() {
        // Both fine and coarse access must be granted. If either is missing, both are requested
        // again together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // The network provider is checked first, so it wins when network and GPS are both on. GPS
        // is used only when the network provider is off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            Toast.makeText(context, "Please turn on location", Toast.LENGTH_SHORT).show();
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS);
            return;
        }

        // A last known fix is delivered at once, with no wait. It can be older than the present
        // position.
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            getLocationInterface.locationResult(lastKnown);
            return;
        }

        // With no cached fix, exactly one update is asked for. Because the listener runs on the
        // main looper, locationResult is called on the UI thread.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.e(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
                getLocationInterface.locationResult(location);
            }

            // Only the location itself matters. These three stay implemented because before
            // Android 11 they are abstract and the system calls them.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
