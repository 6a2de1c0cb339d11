/*
 * Groups payment channels under a named heading and filters them in place for the current
 * checkout. sortOutChannels drops channels outside their Android app-version bounds and, for
 * balance transactions, wallet channels. removeExcludedChannels attaches exclusion details, forces
 * the credit-card channel inactive when the bill marks an Ayo loan student, and drops excluded
 * channels that are not to be shown. Each filter builds a kept list and then clears and refills
 * the same CopyOnWriteArrayList, so references returned earlier by getChannels see the result.
 */
package com.rentebex.model.payment.firebase;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentMode;
import com.rentebex.model.category.ExcludePaymentChannelDetail;
import com.rentebex.model.products.ProductBill;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Section {

    private String name;

    private String logoImage;

    /**
     * Copy-on-write, so callers such as PaymentData.modifyRecentlyUsed can remove entries while
     * iterating.
     */
    private CopyOnWriteArrayList<Channel> channels;

    private Instruction instructions;

    public Section () {
        instructions = new Instruction();
        channels = new CopyOnWriteArrayList<>();
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public List<Channel> getChannels () {
        return channels;
    }

    public void setChannels (CopyOnWriteArrayList<Channel> channels) {
        this.channels = channels;
    }

    public String getLogoImage () {
        return logoImage;
    }

    public void setLogoImage (String logoImage) {
        this.logoImage = logoImage;
    }

    public Instruction getInstructions () {
        return instructions;
    }

    public void setInstructions (Instruction instructions) {
        this.instructions = instructions;
    }

    public void sortOutChannels (boolean isBalanceTransaction) {
        // The version filter always runs; the wallet filter only runs for balance transactions.
        modifyChannelsAsPerVersion();
        if (isBalanceTransaction) {
            removeWalletChannel();
        }
    }

    /*
    Remove channels whose payment mode is wallet from the list
    */
    private void removeWalletChannel () {
        ArrayList<Channel> _channels = new ArrayList<>();
        for (Channel channel : channels) {
            // The channel's payment mode is compared case-insensitively against the WALLET mode
            // string; a null mode never matches, so that channel is kept.
            if (!PaymentMode.WALLET.getMode().equalsIgnoreCase(channel.getPaymentMode())) {
                _channels.add(channel);
            }
        }
        channels.clear();
        channels.addAll(_channels);
    }

    /*
    Keep only channels whose Android min/max app version range includes the current app version
    */
    private void modifyChannelsAsPerVersion () {
        ArrayList<Channel> _channels = new ArrayList<>();
        for (Channel channel : channels) {
            String minAppVersion = channel.getMinAppVersionAndroid();
            String maxAppVersion = channel.getMaxAppVersionAndroid();

            // A channel is skipped when compareVersions("6.2.2", min) returns -1; an empty minimum
            // never skips.
            if (!TextUtils.isEmpty(minAppVersion) && VersionUtils.compareVersions("6.2.2", minAppVersion) == -1) {
                continue;
            }

            // An empty maximum, or one with no digits after stripping, places no upper limit, and
            // the channel is kept.
            if (TextUtils.isEmpty(maxAppVersion) || TextUtils.isEmpty(AyoUtils.stripNonDigits(maxAppVersion))) {
                _channels.add(channel);
                continue;
            }

            // A channel is skipped when compareVersions("6.2.2", max) returns 1; every other
            // result keeps it.
            if (VersionUtils.compareVersions("6.2.2", maxAppVersion) == 1) {
                continue;
            }
            _channels.add(channel);
        }
        channels.clear();
        channels.addAll(_channels);
    }

    public void removeExcludedChannels (ArrayList<ExcludePaymentChannelDetail> excludePaymentChannelDetails) {
        ArrayList<Channel> componentChannels = new ArrayList<>();
        for (Channel channel : channels) {
            ExcludePaymentChannelDetail excludePaymentChannelDetail = getExcludeChannelDetail(channel, excludePaymentChannelDetails);
            // The detail, or null, is attached before the loan check, so non-credit-card channels
            // still carry their matched detail.
            channel.setExcludePaymentChannelDetail(excludePaymentChannelDetail);

            // If ayo loan is applied, disable CC
            ProductBill productBill = AppPreferences.getTransactionData().getProductBill();
            // Requires a non-null channel code. The bill is re-read from preferences for each
            // channel, and only the credit-card code is affected.
            if (channel.getPaymentChannelCode().equalsIgnoreCase(PaymentChannelType.CC_CREDIT_CARD.getCode())
                    && productBill != null && productBill.getExtraFeatures() != null && productBill.getExtraFeatures().isAyoLoanStudent()) {
                if (excludePaymentChannelDetail == null) {
                    excludePaymentChannelDetail = getAyoLoanEPCDetail(channel);
                } else {
                    excludePaymentChannelDetail = modifyEPCDetailForAyoLoanStudent(excludePaymentChannelDetail);
                }
                channel.setExcludePaymentChannelDetail(excludePaymentChannelDetail);
            }

            // Excluded channels stay listed when showChannel is true; only a detail with
            // showChannel false removes the channel.
            if (excludePaymentChannelDetail != null && !excludePaymentChannelDetail.isShowChannel()) {
                continue;
            }
            componentChannels.add(channel);
        }
        channels.clear();
        channels.addAll(componentChannels);
    }

    /**
     * Changes the matched detail in place, so the entry in the caller's list is altered too. The
     * English text is filled only when it is empty; otherwise only the Indonesian text is
     * replaced.
     */
    private ExcludePaymentChannelDetail modifyEPCDetailForAyoLoanStudent (ExcludePaymentChannelDetail excludePaymentChannelDetail) {
        excludePaymentChannelDetail.setStatusType("inactive");
        if (TextUtils.isEmpty(excludePaymentChannelDetail.getStatusTextEN())) {
            excludePaymentChannelDetail.setStatusTextEN(AppController.getInstance().getString(R.string.cc_disabled_ayoloan_message_en));
        } else {
            excludePaymentChannelDetail.setStatusTextID(AppController.getInstance().getString(R.string.cc_disabled_ayoloan_message_id));
        }
        return excludePaymentChannelDetail;
    }

    /**
     * showChannel is true, so the credit-card channel stays visible but carries an inactive status
     * and an italic text note.
     */
    private ExcludePaymentChannelDetail getAyoLoanEPCDetail (Channel channel) {
        ExcludePaymentChannelDetail excludePaymentChannelDetail = new ExcludePaymentChannelDetail();
        excludePaymentChannelDetail.setChannelCode(channel.getPaymentChannelCode());
        excludePaymentChannelDetail.setShowChannel(true);
        excludePaymentChannelDetail.setStatusType("inactive");
        excludePaymentChannelDetail.setStatusTextEN(AppController.getInstance().getString(R.string.cc_disabled_ayoloan_message_en));
        excludePaymentChannelDetail.setStatusTextID(AppController.getInstance().getString(R.string.cc_disabled_ayoloan_message_id));
        Meta meta = new Meta();
        meta.setType("text");
        meta.setTypeStyle("italic");
        excludePaymentChannelDetail.setMeta(meta);
        return excludePaymentChannelDetail;
    }

    /**
     * Returns the first detail whose channel code matches case-insensitively, or null if none
     * does; every detail must have a non-null channel code.
     */
    private ExcludePaymentChannelDetail getExcludeChannelDetail (Channel channel, ArrayList<ExcludePaymentChannelDetail> excludePaymentChannelDetails) {
        for (ExcludePaymentChannelDetail excludePaymentChannelDetail : excludePaymentChannelDetails) {
            if (excludePaymentChannelDetail.getChannelCode().equalsIgnoreCase(channel.getPaymentChannelCode())) {
                return excludePaymentChannelDetail;
            }
        }
        return null;
    }
}
