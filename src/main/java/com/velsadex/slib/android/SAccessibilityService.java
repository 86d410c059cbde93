package com.velsadex.slib.android;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class SAccessibilityService {
    private static final String TAG = SAccessibilityService.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * True only if the component appears in the colon-separated enabled-services setting. A
     * missing setting returns false, and entries that fail to parse are skipped.
     */
    public static boolean isEnabled(final Context mContext, Class<?> serviceClass) {
        final ComponentName currentService = new ComponentName(mContext, serviceClass);
        String settingValue = Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue == null) return false;

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        mStringColonSplitter.setString(settingValue);
        while (mStringColonSplitter.hasNext()) {
            String cn = mStringColonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(cn);
            // Compared as ComponentName, so the short and full class-name forms of one component
            // both match.
            if (enabledService != null && enabledService.equals(currentService))
                return true;
        }

        return false;
    }
}
