/*
 * One support staff entry, holding a name and a gender string.
 */
package com.rentebex.model.others.extradata;

public class CsTeam
{
    private String name;
    private String gender;
    public String getGender()
    {
        return gender;
    }

    public String getName()
    {
        return name;
    }
}
