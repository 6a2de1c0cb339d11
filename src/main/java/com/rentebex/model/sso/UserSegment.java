/*
 * Holds a segment with an index and a title in two languages. getTitle picks one title according
 * to the app's current locale resource.
 */
package com.rentebex.model.sso;

import com.rentebex.R;
import com.rentebex.controller.AppController;

public class UserSegment {
    private int index;
    private String titleEN;
    private String titleID;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns titleEN only when the locale string equals the English locale string, ignoring case.
     * Any other locale gets titleID.
     */
    public String getTitle() {
        String currentLanguage = AppController.getInstance().getResources().getString(R.string.locale);
        if (currentLanguage.equalsIgnoreCase(AppController.getInstance().getResources().getString(R.string.locale_language_english))) {
            return titleEN;
        } else {
            return titleID;
        }
    }
}
