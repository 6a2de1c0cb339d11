/*
 * For each of the two languages in turn, the test stores it as the app language and builds a fresh
 * DialogActivity. It then checks that both the screen's configuration locale and its locale string
 * resource match the stored code.
 */
package com.rentebex.controller;

import android.app.Activity;
import android.content.Intent;

import com.rentebex.R;
import com.rentebex.enums.DialogType;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.DialogActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    @Test
    public void screensTakeTheStoredAppLanguage() {
        for (String language : new String[]{"in", "en"}) {
            // The language is stored before the screen is built. The assertions read the new
            // screen's configuration, so each pass needs its own screen.
            AppPreferences.setAppLanguage(language);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
            intent.putExtra(DialogType.class.getSimpleName(), DialogType.SERVER_ERROR);
            Activity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
            assertEquals(new Locale(language), screen.getResources().getConfiguration().getLocales().get(0));
            // The app picks its per-language data sets (payment channels, programs, config) by this string.
            assertEquals(language, screen.getString(R.string.locale));
        }
    }
}
