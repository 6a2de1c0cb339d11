/*
 * An instruction title with the same shape as a step: its text plus a MetaInfo, both read-only.
 */
package com.rentebex.model.referral.refferalinstruction;

import com.rentebex.model.metainfo.MetaInfo;

public class ReferralInstructionTitle {
    private String text;
    private MetaInfo meta;

    public String getText() {
        return text;
    }

    public MetaInfo getMeta() {
        return meta;
    }
}
