/*
 * Wraps a list of whitelisted users; the list is null until assigned.
 */
package com.rentebex.model.others.extradata;

import java.util.List;

public class WhiteListData {
    private List<WhiteListUser> users;

    public List<WhiteListUser> getUsers() {
        return users;
    }
}
