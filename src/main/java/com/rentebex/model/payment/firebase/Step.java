/*
 * Both fields are private and have no accessors, so only reflection-based mapping reads or writes
 * them.
 */
package com.rentebex.model.payment.firebase;

import com.rentebex.model.metainfo.MetaInfo;

/**
 * One instruction line with text and optional metadata. Its JSON names match
 * ReferralInstructionStep, into which the steps are copied for display.
 */
public class Step {

    private String text;

    private MetaInfo meta;
}
