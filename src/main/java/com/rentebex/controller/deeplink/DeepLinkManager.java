/*
 * Keeps one shared DeepLinkManager that turns an integer code into its DeepLinkType constant;
 * reset drops the instance, so the next getInstance call builds a new one.
 */
package com.rentebex.controller.deeplink;

import com.rentebex.enums.DeepLinkType;

import java.util.ArrayList;
import java.util.EnumSet;

public class DeepLinkManager {
    private static DeepLinkManager instance;

    public static DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    /**
     * Checks every DeepLinkType constant in declaration order and returns the first whose getType
     * equals value; returns null if none matches.
     */
    public DeepLinkType getDeepLinkType(int value) {
        ArrayList<DeepLinkType> listDeepLinkType = new ArrayList<DeepLinkType>(EnumSet.allOf(DeepLinkType.class));
        for (DeepLinkType deepLinkType : listDeepLinkType) {
            if (deepLinkType.getType() == value) {
                return deepLinkType;
            }
        }
        return null;
    }

    public void reset() {
        instance = null;
    }
}
