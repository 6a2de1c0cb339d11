/*
 * Reads a contact picked through an Intent by querying its data URI on the content resolver.
 * getContactPhone returns a normalized number and getContactName returns a display name. Both fall
 * back to an empty string: the phone path through early returns, and the name path by catching any
 * exception.
 */
package com.rentebex.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactHelper {

    public static String getContactPhone(Context context, Intent data) {
        String contactPhone = "";

        if (data == null) return "";

        Uri result = data.getData();
        if (result == null) return "";

        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Only the first phone number of the picked contact is read
        Cursor cursor = context.getContentResolver().query(result, projection, null, null, null);

        if (cursor == null) return "";
        // An empty phone string is normalized to "0".
        if (cursor.moveToNext()) {
            // Index 0 is valid because the projection holds only the NUMBER column.
            int phoneIndex = 0;
            contactPhone = cursor.getString(phoneIndex);
        }
        cursor.close();
        // The raw cursor value passes through AyoUtils.stripNonDigits before
        // PhoneFormatter.normalizePhone, whose prefix rules then decide whether a leading 0 is
        // added.
        return PhoneFormatter.normalizePhone(AyoUtils.stripNonDigits(contactPhone));
    }

    public static String getContactName(Context context, Intent data) {
        String contactName = "";
        Cursor cursor = null;

        try {
            Uri result = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            cursor = context.getContentResolver().query(result, projection, null, null, null);
            // A null Intent, a null cursor or an empty result throws here or just below. The catch
            // turns it into an empty name, and finally still closes any cursor that was opened.
            cursor.moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int contactNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            // Extract contact phone
            String contactPhone = cursor.getString(phoneIndex);

            //Extract contact name
            contactName = cursor.getString(contactNameIndex);
        } catch (Exception e) {
            e.printStackTrace();
            contactName = "";
        } finally {
            if (cursor != null) cursor.close();
        }
        return contactName;
    }

}
