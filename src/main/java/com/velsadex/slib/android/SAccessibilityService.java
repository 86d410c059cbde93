/*
 * Reports whether a given accessibility service class is enabled. It reads the secure setting that
 * lists enabled services as colon-separated flattened component names and compares each parsed
 * entry with the component built from the context and the class.
 */
package com.velsadex.slib.android;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class SAccessibilityService {
    private static final String TAG = SAccessibilityService.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static boolean isEnabled(final Context context, Class<?> serviceClass) {
        final ComponentName currentService = new ComponentName(context, serviceClass);
        String settingValue = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting can be absent, for example when no service has ever been enabled; that means
        // not enabled.
        if (settingValue == null) return false;

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(settingValue);
        while (splitter.hasNext()) {
            String cn = splitter.next();
            // Entries that cannot be parsed return null and are skipped rather than matched.
            ComponentName enabledService = ComponentName.unflattenFromString(cn);
            if (enabledService != null && enabledService.equals(currentService))
                return true;
        }

        return false;
    }
}
