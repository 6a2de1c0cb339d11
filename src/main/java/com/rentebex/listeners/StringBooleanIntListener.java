/*
 * Single text-change callback with the text, a right-drawable flag and a view id.
 */
package com.rentebex.listeners;

public interface StringBooleanIntListener {
    void onTextChanged(String text, boolean setRightDrawable, int viewId);
}
