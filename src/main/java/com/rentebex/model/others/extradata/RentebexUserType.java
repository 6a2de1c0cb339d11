/*
 * Pairs a display name with a type string. Both fields are package-private and exposed only
 * through getters.
 */
package com.rentebex.model.others.extradata;

public class RentebexUserType
{
    String displayName;
    String type;

    public String getDisplayName()
    {
        return displayName;
    }

    public String getType()
    {
        return type;
    }
}
