package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position.
 */
public class LocationUtils {

    /**
     * {latitude, longitude} from the freshest last-known fix of any provider, or {0, 0} when there
     * is none or location access is not granted.
     */
    public static double[] getLocation(Context context) {
        double[] result = new double[]{0, 0};
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                AppLogger.log("location", "no permission for " + provider);
            }
        }
        if (best != null) {
            result[0] = best.getLatitude();
            result[1] = best.getLongitude();
        }
        return result;
    }
}
