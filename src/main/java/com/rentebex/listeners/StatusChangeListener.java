package com.rentebex.listeners;

public interface StatusChangeListener {
    /**
     * A product filter tag of a biller row was checked or unchecked, by the user or not.
     */
    void onStatusChanged(boolean isChecked, int tagPosition, String billerId,
                         String tag, int billerPosition, boolean checkedFromUser);
}
