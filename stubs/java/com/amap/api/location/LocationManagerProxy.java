// Stand-in for the AMap location SDK's LocationManagerProxy: hands location requests on to the
// system LocationManager (network provider, plus GPS when enabled) and gives each fix to the
// listener as an AMapLocation on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> registered = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context.getApplicationContext());
        }
        return instance;
    }

    public void setGpsEnable(boolean enabled) {
        this.gpsEnabled = enabled;
    }

    /** provider is the SDK's "lbs" (mixed positioning); it maps onto the system providers. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        // The provider argument is never read, unlike the SDK, which positions by the named
        // provider. Requests always go to the system network provider, plus GPS when
        // setGpsEnable(true) came first, and providers the device lacks are skipped without error.
        removeUpdates(listener);
        final LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        registered.put(listener, forward);
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (gpsEnabled) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        Location last = null;
        for (String name : providers) {
            if (locationManager.getAllProviders().contains(name)) {
                locationManager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(name);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        // Like the SDK, answer a request with a fix soon: the newest one the system already has.
        if (last != null) {
            final AMapLocation fix = new AMapLocation(last);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (registered.get(listener) == forward) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = registered.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}
