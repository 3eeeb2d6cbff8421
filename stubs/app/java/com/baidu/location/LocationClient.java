/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry serves: it hands on to the
 * platform's LocationManager and Geocoder. start() takes the newest last known fix of the enabled
 * providers, else asks the network (or, with "open GPS", the GPS) provider for a single update; the
 * fix is turned into an address by the Geocoder off the main thread and reported to the listeners on
 * the main looper. No provider, no permission or no address: a BDLocation with an empty address.
 * stop() drops a pending request.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener pending;
    /** Bumped by start and stop, so results of an earlier run are dropped. */
    private volatile int run;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        stop();
        final int thisRun = run;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                resolve(thisRun, best);
                return;
            }
            String provider = null;
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                deliver(thisRun, new BDLocation());
                return;
            }
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    pending = null;
                    resolve(thisRun, location);
                }
            };
            manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(thisRun, new BDLocation());
        }
    }

    public void stop() {
        run++;
        if (pending != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pending);
            pending = null;
        }
    }

    private void resolve(final int thisRun, final Location fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation();
                location.latitude = fix.getLatitude();
                location.longitude = fix.getLongitude();
                location.coorType = "wgs84";
                if (option.needAddress && Geocoder.isPresent()) {
                    try {
                        List<Address> found = new Geocoder(context)
                                .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            Address address = found.get(0);
                            location.province = address.getAdminArea();
                            location.city = address.getLocality();
                            location.district = address.getSubLocality();
                            location.street = address.getThoroughfare();
                            location.addrStr = address.getAddressLine(0);
                        }
                    } catch (Exception e) {
                        // no address: reported with an empty address string
                    }
                }
                deliver(thisRun, location);
            }
        }, "location").start();
    }

    private void deliver(final int thisRun, final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (thisRun != run) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
