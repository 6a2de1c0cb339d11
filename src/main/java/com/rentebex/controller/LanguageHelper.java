/*
 * Builds locale-adjusted contexts from the stored language code. applyLocale leaves the given
 * context untouched and returns a new one, while wrapContext changes the given context's resources
 * directly.
 */
package com.rentebex.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.rentebex.utils.AppPreferences;

import java.util.Locale;

/**
 * Gives a context whose configuration uses the language stored in the app preferences. The
 * language is read through the given context, since the application instance may not exist yet.
 */
public class LanguageHelper {

    /**
     * For activities: returns a new context built on the stored language.
     */
    public static Context applyLocale(Context context) {
        Locale locale = new Locale(AppPreferences.getAppLanguageFromContext(context));
        // Setting the JVM default also changes locale-dependent formatting, such as String.format,
        // for the whole process.
        Locale.setDefault(locale);
        // Copying the configuration keeps the original context's resources as they were.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * For the application: updates the base context's own resources in place and returns the same
     * context, as AyoUtils.setAppLocale does later.
     */
    public static Context wrapContext(Context context) {
        Locale locale = new Locale(AppPreferences.getAppLanguageFromContext(context));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Here the live configuration object is changed, not a copy, so every user of these
        // resources sees the new locale.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
