/*
 * One instruction step: its text plus a MetaInfo, both read-only through getters.
 */
package com.rentebex.model.referral.refferalinstruction;

import com.rentebex.model.metainfo.MetaInfo;

public class ReferralInstructionStep {
    private String text;
    private MetaInfo meta;

    public String getText() {
        return text;
    }

    public MetaInfo getMeta() {
        return meta;
    }
}
