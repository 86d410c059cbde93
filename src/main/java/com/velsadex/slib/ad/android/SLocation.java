/*
 * Wraps an AMap location client so that each start call yields at most one location fix, exposed
 * through public fields and a formatted text. start checks that a location provider is enabled and
 * that fine-location permission is granted. It then starts the client and arms a timeout on an
 * SHandler. The listener either stores a fix, cancels the timeout and stops the client, or records
 * the error code and keeps waiting. mState and mLastErrCode are shared by the listener, start,
 * stop and the timeout, and getLocInfo reads both to pick its text.
 */
package com.velsadex.slib.ad.android;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;

public class SLocation {
    private static final String TAG = "SLocation";
    private static final boolean DEBUG = false;

    public static final int STATE_IDLE_NO_UPD = 0;
    public static final int STATE_LOCATING = 1;
    public static final int STATE_LOC_UPDATED = 2;
    public static final int STATE_LOC_DISABLED = 3;

    /**
     * Timeout in milliseconds, used until start is given a positive tmoMax; a later non-positive
     * tmoMax keeps whatever value was last set.
     */
    private static final int LOCATING_DEFAULT_TIME_OUT = 40000;
    private final SActivityBase mHost;
    private int mTmoMax = LOCATING_DEFAULT_TIME_OUT;
    /**
     * Non-null only while a timeout is pending; the listener, stop and the timeout each clear it
     * after removing or running the callback.
     */
    private SHandler mHandler;
    private int mState;
    /**
     * Null when construction failed; start and stop then return at once and the state stays
     * STATE_IDLE_NO_UPD.
     */
    private final AMapLocationClient mLocationClient;

    /**
     * Error code of the latest callback from the client, 0 after a success or a fresh start.
     */
    private int mLastErrCode = 0;
    /**
     * Filled only from a successful fix and left untouched by failures, so they keep the previous
     * fix until a new one arrives.
     */
    public int locType;
    public float accuracy;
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

    public double lat;
    public double lng;
    public double altitude;
    public float speed;
    public long timestamp;

    private EventHandler mEventHandler;

    /**
     * Runs when no fix arrives within mTmoMax ms. It stops the client, which leaves the state at
     * STATE_IDLE_NO_UPD with the last attempt's error code.
     */
    private final Runnable mRunnableTimeout = new Runnable() {
        @Override
        public void run() {
            log("mRunnableTimeout " + (mHandler == null));
            stop();
            mHandler = null;
        }
    };

    public SLocation(SActivityBase host) {
        // Privacy display and consent are declared before the client is constructed, as the AMap
        // SDK expects.
        AMapLocationClient.updatePrivacyShow(host, true, true);
        AMapLocationClient.updatePrivacyAgree(host, true);
        
        mHost = host;
        mState = STATE_IDLE_NO_UPD;
        AMapLocationClient client;
        try {
            client = new AMapLocationClient(host);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            client = null;
        }
        mLocationClient = client;
        if (mLocationClient == null) {
            return;
        }
        log("Amap SDK: " + mLocationClient.getVersion());

        // Only a zero error code changes state; non-zero codes are recorded and the client keeps
        // retrying at the set interval until a fix arrives or the timeout stops it.
        mLocationClient.setLocationListener(aMapLocation -> {
            if (aMapLocation != null) {
                int code = aMapLocation.getErrorCode();
                mLastErrCode = code;
                if (code == 0) {// locate successfully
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
                    log("cityCode: " + cityCode);
                    log("adCode: " + adCode);
                    log("locType: " + locType);
                    log("accuracy: " + accuracy);
                    log("address: " + address);
                    // The pending timeout is removed before the state changes, so it cannot later
                    // call stop and overwrite STATE_LOC_UPDATED with STATE_IDLE_NO_UPD.
                    if (mHandler != null) {
                        log("removeCallbacks");
                        mHandler.removeCallbacks(mRunnableTimeout);
                        mHandler = null;
                    }
                    mState = STATE_LOC_UPDATED;
                    if (mEventHandler != null) {
                        mEventHandler.onStateChanged(STATE_LOC_UPDATED, 0);
                    }
                    // Stopping after the first fix leaves the state at STATE_LOC_UPDATED instead
                    // of resetting it as stop would.
                    mLocationClient.stopLocation();
                } else {
                    log("Location failed: (" + mLastErrCode + ")" + aMapLocation.getErrorInfo());
                }
            }
        });
    }

    /**
     * Same as the three-argument form with high set to true; high is only written to the log.
     */
    public void start(EventHandler eventHandler, int tmoMax) {
        start(eventHandler, tmoMax, true);
    }

    public void start(EventHandler eventHandler, int tmoMax, boolean high) {
        if (mLocationClient == null) {
            return;
        }

        log("start locating " + high);

        mEventHandler = eventHandler;
        // Example: start(h, 0) keeps the previous timeout, 40000 ms on first use, while start(h,
        // 15000) sets 15000 for this call and later ones.
        if (tmoMax > 0) {
            mTmoMax = tmoMax;
        }
        mLastErrCode = 0;

        // With neither the GPS nor the network provider enabled, the client is not started and no
        // timeout is armed.
        final boolean gpsOn = gpsIsOpen(mHost);
        log("GPS ON " + gpsOn);
        if (!gpsOn) {
            mState = STATE_LOC_DISABLED;
            if (mEventHandler != null) {
                mEventHandler.onStateChanged(STATE_LOC_DISABLED, 0);
            }
            return;
        }

        // Without fine-location permission the method ends here with no state change and no event,
        // although the event handler and error code were already updated.
        if (SPermissions.hasPermission(mHost, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AMapLocationClientOption option;
            option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // Asks for a fix every 1000 ms; the listener stops the client after the first
            // successful one.
            option.setInterval(1000);
            // Only the two listed language tags get Chinese address text; every other value falls
            // back to English.
            switch (SAppInfo.getLang()) {
                case "zh-cn":
                case "zh-tw":
                    option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
                    break;
                default:
                    option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
                    break;
            }
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
            mState = STATE_LOCATING;
            if (mEventHandler != null) {
                mEventHandler.onStateChanged(STATE_LOCATING, 0);
            }
            // Armed after the state becomes STATE_LOCATING. With the default it fires after 40000
            // ms. A timeout still pending from an earlier start is dropped first, so it cannot stop
            // this attempt early.
            if (mHandler != null) mHandler.removeCallbacks(mRunnableTimeout);
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnableTimeout, mTmoMax);
        }
    }

    /**
     * This always reports STATE_IDLE_NO_UPD. The error code of the last failed attempt is kept, so
     * getLocInfo can tell a failed locating from one never started; start clears it.
     */
    public void stop() {
        if (mLocationClient == null) {
            return;
        }

        log("stop locating");

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableTimeout);
            mHandler = null;
        }
        mLocationClient.stopLocation();
        mState = STATE_IDLE_NO_UPD;
        if (mEventHandler != null) {
            mEventHandler.onStateChanged(STATE_IDLE_NO_UPD, 0);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Picks text by state: a filled template after a fix, otherwise a resource string. {C}, {P},
     * {T}, {D} and {S} take country, province, city, district and street; {F} takes district, or
     * street when district is null or empty. Example: "{T} {F}" with city "A", district "" and
     * street "B" gives "A B".
     */
    public String getLocInfo(String format) {
        if (mHost == null) return "";
        String info;
        switch (mState) {
            case STATE_LOC_UPDATED:
                if (format == null || format.isEmpty())
                    return "";
                String fmt = format;
                fmt = fmt.replace("{C}", country);
                fmt = fmt.replace("{P}", province);
                fmt = fmt.replace("{T}", city);
                fmt = fmt.replace("{D}", district);
                fmt = fmt.replace("{S}", street);
                fmt = fmt.replace("{F}", (district == null || district.isEmpty()) ? street : district);
                info = fmt;
                break;
            case STATE_LOCATING:
                info = mHost.getString(R.string.slib_loc_locating);
                break;
            case STATE_LOC_DISABLED:
                info = mHost.getString(R.string.slib_loc_disabled);
                break;
            default:
                // Idle text depends on mLastErrCode: 0 asks the user to open the location service,
                // and any other code reports a failed locating.
                info = (mLastErrCode == 0) ? mHost.getString(R.string.slib_loc_open_service) : mHost.getString(R.string.slib_loc_locate_fail);
                break;
        }
        return info;
    }

    public String getCountryName() {
        return country;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityName() {
        return city;
    }

    /**
     * Treats location as on when either the GPS or the network provider is enabled, read through
     * the application context.
     */
    public static boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager)
                context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        log("gps " + gps);
        log("network " + network);

        return gps || network;
    }

    /**
     * Receives each state change; every call in this class passes 0 as err.
     */
    public interface EventHandler {
        void onStateChanged(int state, int err);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
