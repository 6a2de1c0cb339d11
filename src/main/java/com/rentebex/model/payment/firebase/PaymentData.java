/*
 * Holds payment sections in two language variants and exposes the one matching the app's locale
 * resource. getSections returns the live list of the chosen variant, so adding or removing items
 * through it changes the stored data. modifyRecentlyUsed moves the channel matching the user's
 * saved channel code into a new section at the top.
 */
package com.rentebex.model.payment.firebase;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;

public class PaymentData {

    private long lastUpdatedTime;
    private EN en;
    private ID id;

    public PaymentData () {
        en = new EN();
        id = new ID();
    }

    public void setLastUpdatedTime (long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public long getLastUpdatedTime () {
        return lastUpdatedTime;
    }

    /**
     * The locale is read from resources on each call; the English list is used only when it
     * matches the English code, and otherwise the ID list is used.
     */
    public ArrayList<Section> getSections () {
        String locale = AppController.getInstance().getResources().getString(R.string.locale);
        String localeCodeEnglish = AppController.getInstance().getResources().getString(R.string.locale_language_english);
        if (locale.equalsIgnoreCase(localeCodeEnglish)) {
            return en.getSections();
        } else {
            return id.getSections();
        }
    }

    public void addRecentlyUsedSection (Channel channel) {
        Section section = new Section();
        section.setName(AppController.getInstance().getString(R.string.payment_option_recently_used_payment_title));
        section.getChannels().add(channel);
        // Index 0 places the recently used section before all configured sections.
        getSections().add(0, section);
    }

    public void modifyRecentlyUsed () {
        Channel recentlyUsedChannel = null;

        String recentlyUsedChannelCode = AppPreferences.getUserData().getPaymentChannelCode();
        // Saved codes that map to OTHER are not promoted, so no section is added for them.
        if (PaymentChannelType.getPaymentChannelType(recentlyUsedChannelCode) != PaymentChannelType.OTHER) {
            for (Section section : getSections()) {
                for (Channel channel : section.getChannels()) {
                    if (PaymentChannelType.getPaymentChannelType(recentlyUsedChannelCode) == channel.getPaymentChannelType()) {
                        // The channel lists are CopyOnWriteArrayList, so removing inside the
                        // for-each does not throw, because the loop walks a snapshot. The break
                        // leaves only the inner loop, so later sections are still scanned, and if
                        // several match, each is removed and the last one is kept.
                        section.getChannels().remove(channel);
                        recentlyUsedChannel = channel;
                        break;
                    }
                }
            }
        }
        if (recentlyUsedChannel != null) {
            addRecentlyUsedSection(recentlyUsedChannel);
        }
    }

    private class EN extends SectionData {
    }

    private class ID extends SectionData {
    }

    /**
     * Shared shape for both language variants; the sections list starts empty, not null.
     */
    public class SectionData {
        private ArrayList<Section> sections;

        public SectionData () {
            sections = new ArrayList<>();
        }

        public ArrayList<Section> getSections () {
            return sections;
        }

        public void setSections (ArrayList<Section> sections) {
            this.sections = sections;
        }
    }
}
