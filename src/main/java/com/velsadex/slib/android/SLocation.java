/*
 * Requests one location fix from the AMap location SDK and keeps the result in public fields. The
 * constructor sets the SDK's privacy flags, creates the client, configures high-accuracy mode with
 * address lookup, and installs a listener. start() checks fine-location permission, stores the
 * handler and starts the client. The first callback with error code 0 copies every value into the
 * public fields, tells the handler, and then stops the client. Failed callbacks are only logged,
 * and the client keeps running until a success or an explicit stop().
 */
package com.velsadex.slib.android;

import android.Manifest;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velsadex.slib.activity.SActivityBase;

public class SLocation {
    private static final String TAG = "SLocation";
    private static final boolean DEBUG = true;

    private SActivityBase mHost;
    private EventHandler mEventHandler;

    private static void log(String text) {
        Log.i(TAG, text);
    }

    /**
     * Receives 0 after a successful fix, which is the only value passed anywhere in this class.
     */
    public interface EventHandler {
        void onLocationFinished(int locationType);
    }

    /**
     * Holds the last successful fix. The listener overwrites these fields only when the error code
     * is 0, so readers see old values until then.
     */
    public int locType;
    public float accuracy;
    public double lat;
    public double lng;
    public double altitude;
    public float speed;
    public long timestamp;

    public String address;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNum;
    public String cityCode;
    public String adCode;
    public String aoiName;

    /**
     * Created once in the constructor and reused by every start() and stop() call.
     */
    private AMapLocationClient mLocationClient = null;

    public SLocation(SActivityBase host) throws Exception {
        mHost = host;

        // The SDK's constructor throws unless both privacy calls come first.
        AMapLocationClient.updatePrivacyShow(host, true, true);
        AMapLocationClient.updatePrivacyAgree(host, true);
        mLocationClient = new AMapLocationClient(host);
        log("Amap SDK: " +  mLocationClient.getVersion());

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode with a 1000 ms interval. Because the listener stops the client after its
        // first success, this mainly sets how often attempts repeat while they keep failing.
        option.setInterval(1000);
        mLocationClient.setLocationOption(option);

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location is ignored silently, so neither the fields nor the handler
                // change.
                if (aMapLocation != null) {
                    final int code = aMapLocation.getErrorCode();
                    // Any nonzero code leaves all public fields untouched and keeps the client
                    // running.
                    if (code == 0) {
                        locType = aMapLocation.getLocationType();
                        accuracy = aMapLocation.getAccuracy();
                        lat = aMapLocation.getLatitude();
                        lng = aMapLocation.getLongitude();
                        altitude = aMapLocation.getAltitude();
                        speed = aMapLocation.getSpeed();
                        timestamp = aMapLocation.getTime();

                        address = aMapLocation.getAddress();
                        country = aMapLocation.getCountry();
                        province = aMapLocation.getProvince();
                        city = aMapLocation.getCity();
                        district = aMapLocation.getDistrict();
                        street = aMapLocation.getStreet();
                        streetNum = aMapLocation.getStreetNum();
                        cityCode = aMapLocation.getCityCode();
                        adCode = aMapLocation.getAdCode();
                        aoiName = aMapLocation.getAoiName();

                        log("locType: " + locType);
                        log("accuracy: " + accuracy);
                        log("address: " + address);

                        // The handler is notified before stop(), so it can already read the new
                        // fields. It is null only if start() was given null.
                        if (mEventHandler != null) mEventHandler.onLocationFinished(0);
                        // Stopping after the first success makes each start() a one-shot request
                        // instead of a stream of updates.
                        stop();
                    } else {
                        log("Location failed: (" + code + ")" + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier handler. The public fields keep the previous fix until a new one
     * succeeds. Without fine-location permission it does nothing, since every attempt would fail.
     */
    public void start(EventHandler eventHandler) {
        log("start location");
        // When permission is missing, the method returns before storing the handler, so the caller
        // gets no callback at all.
        if (!SPermissions.hasPermission(mHost, Manifest.permission.ACCESS_FINE_LOCATION)) return;

        mEventHandler = eventHandler;
        mLocationClient.startLocation();
    }

    /**
     * Called by the listener after a success, and available to the owner for cancelling a request
     * still in progress.
     */
    public void stop() {
        log("stop location");
        mLocationClient.stopLocation();
    }
}
