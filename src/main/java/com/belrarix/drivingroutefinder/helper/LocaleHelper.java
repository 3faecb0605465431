/*
 * Returns a context whose resources resolve strings in a given locale.
 */
package com.belrarix.drivingroutefinder.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Gives activities a context whose resources use the app's chosen language.
 */
public class LocaleHelper {

    /**
     * Returns a configuration context with this locale on API 17 and above. Older versions update
     * the context's own resources and return the same context.
     */
    public static Context wrap(Context context, Locale locale) {
        Resources resources = context.getResources();
        // A copy is made so the configuration shared by the resources is not changed on the newer
        // path.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            // The passed context is left as it was; callers must use the returned context.
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        // Below API 17 the locale is written into the context's own Resources, so every user of
        // those resources sees it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
