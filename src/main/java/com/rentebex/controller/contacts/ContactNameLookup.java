package com.rentebex.controller.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/*Useful to get the contact name for a given phone number.
* */
public class ContactNameLookup {

    /**
     * Returns the display name of the first contact whose number matches, or "" when nothing
     * matches or the query yields no cursor.
     */
    public static String lookUpDisplayName (String phoneNumber, Context context) {

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // define the columns I want the query to return
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        // query time
        Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);

        String displayName = "";

        if(c != null) {
            if (c.moveToFirst()) {
                // Index 0 is DISPLAY_NAME, the only column in the projection.
                displayName = c.getString(0);
            }
            c.close();
        }

        return displayName;

    }
}
