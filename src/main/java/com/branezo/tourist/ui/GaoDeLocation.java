/*
 * Finds the device's current position and turns it into a street address through a
 * reverse-geocoding web request. init first tries the newest last-known fix from the enabled
 * providers. If there is none, it asks for a single fresh update, preferring the network provider
 * over GPS, and starts a 20-second timeout. The done flag lets exactly one of onLocation or fail
 * go ahead, so the caller's listener gets one outcome at most from the location side. Because done
 * is never reset, each instance serves a single lookup.
 */
package com.branezo.tourist.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

/**
 * 当前位置: 系统定位得到经纬度, 高德逆地理编码(WebService.webserviceGeoAPI)得到地址
 */
public class GaoDeLocation {
    /**
     * Timeout in milliseconds (20 s) for the single fresh update; when it expires, fail() reports
     * an error.
     */
    private static final long TIMEOUT = 20000;

    public interface OnGetCurrentLocationLisner {
        void onResult(String address, double latitude, double longitude);

        void onError();
    }

    private LocationManager locationManager;
    private OnGetCurrentLocationLisner lisner;
    /**
     * Main-thread handler that carries the timeout Runnable; stop() clears it so a late timeout
     * cannot fire after a fix has arrived.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by whichever of fail() or onLocation() runs first; both return early once it is true.
     */
    private boolean done = false;

    public void init(Context context, OnGetCurrentLocationLisner lisner) {
        this.lisner = lisner;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest timestamp, skipping providers that have no cached
                // fix; on equal times the earlier provider wins.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                // A cached fix goes straight to geocoding with no live request, so no timeout is
                // armed on this path.
                onLocation(best);
                return;
            }
            // Falls back to GPS only when the network provider is disabled; if GPS is also off,
            // the check below fails at once.
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                fail();
                return;
            }
            // Updates are delivered on the main looper, the same thread as the timeout, so the
            // done checks do not race.
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fail();
                }
            }, TIMEOUT);
        } catch (SecurityException e) {
            LogUtil.e("定位权限不足: " + e.getMessage());
            fail();
        }
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void stop() {
        // Passing null removes every pending callback on this handler, which includes the timeout.
        handler.removeCallbacksAndMessages(null);
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void fail() {
        if (done) {
            return;
        }
        done = true;
        stop();
        lisner.onError();
    }

    private void onLocation(Location location) {
        if (done) {
            return;
        }
        done = true;
        stop();
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", WebService.appId);
        // The service expects "longitude,latitude". Locale.US keeps the decimal point on devices
        // whose locale uses a comma. For example, lat 30.1234567 and lon 120.5 become
        // "120.500000,30.123457".
        params.put("location", String.format(Locale.US, "%.6f,%.6f", longitude, latitude));
        params.put("output", "json");
        params.put("extensions", "base");
        new WebService(new WebService.HttpResponseListener() {
            @Override
            public void onResult(String response) {
                LogUtil.e("逆地理编码-->" + response);
                String address = "";
                try {
                    // A missing "regeocode" object or unparsable text throws inside the try, which
                    // leaves address empty, and that is later reported as onError.
                    JSONObject regeocode = JSONObject.parseObject(response).getJSONObject("regeocode");
                    // 无地址时高德返回空数组 []
                    Object value = regeocode.get("formatted_address");
                    if (value instanceof String) {
                        address = (String) value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The caller gets coordinates only together with a non-blank address; an empty
                // address leads to onError even though a fix was obtained.
                if (Utils.isnotNull(address)) {
                    lisner.onResult(address, latitude, longitude);
                } else {
                    lisner.onError();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                lisner.onError();
            }
        }).postGeoAPL(WebService.webserviceGeoAPI, params);
    }
}
