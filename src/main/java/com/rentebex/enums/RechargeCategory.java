/*
 * Describes each recharge and bill-payment category as a constant with fixed metadata: a label,
 * string resource ids for the title and the account-number field, a biller id, a server name, a
 * category code, behaviour flags and two analytics names. Getters that need server data go through
 * getCategoryData, which looks the category up by code in RechargeDataHelper and falls back to an
 * empty AyoCategory. So getDisplayTitle and getFireBaseName reflect whatever that helper holds at
 * call time. Resource ids are resolved through the AppController singleton, and an id of 0 means
 * no text, which gives an empty string.
 */
package com.rentebex.enums;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.model.others.extradata.OtherCategoryCode;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

import java.util.List;

public enum RechargeCategory {
    /**
     * Arguments follow the constructor's order: label, title resource, billerId, serverName, code,
     * prepaid, inquiry, ask-permission, biller-choice, alphanumeric id, header resource, hint
     * resource, GA name and CleverTap name. Here billerId is empty, code is CTAYPD, prepaid and
     * askDynamicPermission are true, and the other three flags are false.
     */
    PAKET_DATA("Paket Data", R.string.recharge_category_packet_data_toolbar_title, "", "Paket Data", "CTAYPD", true, false,
            true, false, false, R.string.enter_number, R.string.enter_number, "PAKET DATA", "paketData"),
    PULSA("Pulsa", R.string.recharge_category_pulsa_toolbar_title, "", "Pulsa", "CTAYPL", true, false,
            true, false, false, R.string.enter_number, R.string.enter_number, "PULSA", "pulsa"),
    /**
     * LISTRIK_PREPAID and LISTRIK_POSTPAID share the server name listrik and differ in code and
     * billerId. getFireBaseName and getCleverTapCategoryCode use the billerId and the CleverTap
     * name to tell them apart.
     */
    LISTRIK_PREPAID("Prepaid", R.string.recharge_category_prepaid_listrik_toolbar_title, "AYLSTK", "listrik", "CTAYLPR", true, false,
            false, false, false, R.string.token_listrik_number, R.string.prepaid_fragment_listrik_number_hint
            , "PLN PREPAID", "PLNPrepaid"),
    LISTRIK_POSTPAID("Postpaid", R.string.recharge_category_postpaid_listrik_toolbar_title, "AYLSPP", "listrik", "CTAYLPO", false, true,
            false, false, true, R.string.listrik_number, R.string.prepaid_fragment_listrik_number_hint, "PLN POSTPAID", "PLNPostpaid"),
    PDAM("PDAM", R.string.recharge_category_water_toolbar_title, "", "PDAM", "CTAYPM", false, true,
            false, true, true, R.string.pdam_number_label, R.string.pdam_number_label, "AIR/PDAM", "PDAM"),
    /**
     * The title id is set, but the header and hint ids are 0, so both account-number getters
     * return empty strings for this entry.
     */
    TOP_UP_RENTEBEX("Top Up Rentebex", R.string.topup_title, "AY0001", "Top Up Rentebex", "CTAYS",
            false, false, false, false, false,
            0, 0, "TOPUP", "ayoSaldo"),
    /**
     * The four BPJS constants share code CTAYBP, so getCategoryData returns the same AyoCategory
     * for each of them. Only billerId and the label separate them, which is why getFireBaseName
     * resolves their name through the biller.
     */
    BPJS("Bpjs", R.string.recharge_category_bpjs_toolbar_title, "AYBPJS", "Bpjs", "CTAYBP",
            false, true, false, false, false,
            R.string.bpjs_subscriber_id_header, R.string.bpjs_hint_number, "BPJS", "BPJS"),
    BPJS_KG("Bpjs Ketenagakerjaan", R.string.recharge_category_bpjs_toolbar_title, "AYBPJSKG", "Bpjs", "CTAYBP",
            false, true, false, false, false,
            R.string.bpjs_subscriber_id_header, R.string.bpjs_hint_number, "BPJS", "BPJS"),
    BPJS_JT("BPJS Kesehatan (JT)", R.string.recharge_category_bpjs_toolbar_title, "AYBPJSJT", "Bpjs", "CTAYBP",
            false, true, false, false, false,
            R.string.bpjs_subscriber_id_header, R.string.bpjs_hint_number, "BPJS", "BPJS"),
    /**
     * This has the same label as BPJS_JT, so getCategoryName cannot tell these two apart; compare
     * the constant or the billerId instead.
     */
    BPJS_TK("BPJS Kesehatan (JT)", R.string.recharge_category_bpjs_toolbar_title, "AYBPJSTK", "Bpjs", "CTAYBP",
            false, true, false, false, false,
            R.string.bpjs_subscriber_id_header, R.string.bpjs_hint_number, "BPJS", "BPJS"),
    STREAMING("Streaming", R.string.recharge_category_streaming_toolbar_title, "", "streaming", "CTAYST",
            true, false, false, false, false,
            R.string.email_address, R.string.recharge_category_email_hint, "STREAMING", "streaming"),
    PAY_TV("Pay TV", R.string.recharge_category_paytv_toolbar_title, "", "Pay TV", "CTAYPT",
            false, true, false, true, true,
            R.string.postpaid_fragment_hint_subscriber_id, R.string.postpaid_fragment_pay_tv_number_hint, "INTERNET/PAY TV", "payTV"),
    MOBILE_POSTPAID("PASCABAYAR", R.string.recharge_category_mobile_postpaid_toolbar_title, "", "PASCABAYAR", "CTAYPB",
            false, true, true, true, false,
            R.string.enter_number, R.string.mobile_postpaid_hint_subscriber_id, "PASCABAYAR HP", "pascabayar"),
    /**
     * The title, header and hint ids are all 0 and the analytics names are empty. So
     * getDisplayTitle yields only the server display name, or an empty string when there is none.
     */
    MOVIES("Bioskop", 0, "", "Bioskop", "CTAYBO",
            true, false, false, false, false,
            0, 0, "", ""),
    BOLT("Bolt", R.string.recharge_category_bolt_toolbar_title, "AYPDBT", "Bolt", "CTAYBT",
            true, false, true, false, false,
            R.string.hint_number_prepaid_fragment, R.string.prepaid_fragment_bolt_number_hint, "Mifi", "bolt"),
    ANDROMAX("Andromax", R.string.recharge_category_andromax_toolbar_title, "AYPLSF", "Andromax", "CTAYAN",
            true, false, true, false, false,
            R.string.hint_number_prepaid_fragment, R.string.prepaid_fragment_andromax_number_hint, "Mifi", "andromax"),
    GAS("Gas Negara", R.string.recharge_category_gas_toolbar_title, "", "Gas Negara", "CTAYGN",
            false, true, false, false, true,
            R.string.gas_number_label, R.string.gas_hint_subscriber_id, "GAS", "gasNegara"),
    MULTI_FINANCE("Multifinance", R.string.recharge_category_multi_finance_toolbar_title, "", "Multifinance", "CTAYMF",
            false, true, false, true, true,
            R.string.multi_finance_number_label, R.string.multi_finance_number_label, "MULTI FINANCE", "multifinance"),
    GAME_VOUCHER("Games Voucher", R.string.recharge_category_game_voucher_toolbar_title, "", "Games Voucher", "CTAYGV",
            true, false, false, false, false,
            R.string.email_address, R.string.recharge_category_email_hint, "Games Voucher", "gameVouchers"),
    GIFT_CARD("Gift Card", R.string.recharge_category_google_play_toolbar_title, "", "Gift Card", "CTAYGC",
            true, false, false, false, false,
            R.string.email_address, R.string.recharge_category_email_hint, "Gift Card", "giftCard"),
    TELKOM("Telkom", R.string.recharge_category_telkom_toolbar_title, "", "Telkom", "CTAYTK",
            false, true, true, false, true,
            R.string.hint_telkom_number, R.string.telkom_hint_subscriber_id, "TELKOM", "telkom"),
    INSURANCE("Insurance", R.string.recharge_category_insuranse_toolbar_title, "", "Insurance", "CTAYIN",
            false, true, false, true, true,
            R.string.hint_insurance_number, R.string.insurance_hint_subscriber_id, "Insurance", "insurance"),
    EDUKASI("Edukasi", R.string.recharge_category_education_toolbar_title, "", "edukasi", "CTAYSE",
            false, true, false, true, true,
            R.string.hint_education_number, R.string.education_hint_subscriber_id, "Edukasi", "edukasi"),
    PROPERTY("Properti", R.string.recharge_category_property_toolbar_title, "", "Properti", "CTAYSP",
            false, false, false, true, true,
            0, 0, "Properti", "properti"),
    GOOGLE_PLAY("Google Play", R.string.recharge_category_google_play_toolbar_title, "", "Google Play", "CTAYGP",
            true, false, false, false, false,
            R.string.email_address, R.string.recharge_category_email_hint, "Google Play", "googlePlay"),
    E_MONEY("eMoney", R.string.recharge_category_emoney_toolbar_title, "", "eMoney", "CTAYEM",
            true, false, false, true, false,
            R.string.number_gojek, R.string.mobile_prepaid_hint_subscriber_id, "eMoney", "eMoney"),
    PAKET_WOW("Paket WOW", R.string.recharge_category_paket_wow_home_title, "", "Paket WOW", "CTAYPW",
            true, false, false, true, false,
            R.string.number_gojek, R.string.mobile_prepaid_hint_subscriber_id, "paketWow", "paketWow"),
    DIGITAL_VOUCHER("Digital Vouchers", R.string.recharge_category_digital_vouchers, "", "Digital Vouchers", "CTAYDV",
            true, false, false, false, false,
            R.string.email_address, R.string.recharge_category_email_hint, "Digital Vouchers", "digitalVouchers"),
    AYO_PROGRAM("Rentebex Program", R.string.recharge_category_rentebex_programs, "", "Rentebex Program", "CTAYPR",
            true, false, false, true, false,
            R.string.enter_number, R.string.mobile_postpaid_hint_subscriber_id, "Rentebex Programs", "rentebexPrograms"),
    ZAKAT("Zakat", R.string.recharge_category_zakat, "", "Zakat", "CTAYZKT",
            true, false, false, true, false,
            R.string.enter_number, R.string.mobile_prepaid_hint_subscriber_id, "Zakat", "zakat");

    private String name;
    private int displayTitleId;
    private String code;
    private boolean isInquiryCategory = false;
    private boolean askDynamicPermission = false;
    private String serverName;
    private String billerId;
    private String gaCategoryName;
    private boolean isBillerChoiceEnable = false;
    private boolean isPrepaid;
    private boolean isAlphaNumericIdpel = false;
    /**
     * String resource ids for the account-number field's label and hint. A value of 0 marks an
     * entry with no such text, and the getters test for a positive id before resolving it.
     */
    private int headerAccountNoId;
    private int hintAccountNoId;
    private String cleverTapName;

    RechargeCategory(String name, @StringRes int displayTitleId, String billerId, String serverName, String code, boolean prepaid, boolean isInquiryCategory, boolean askDynamicPermission, boolean isBillerChoiceEnable, boolean isAlphaNumericIdpel, @StringRes int headerAccountNoId, @StringRes int hintAccountNoId, String gaCategoryName, String cleverTapName) {
        this.name = name;
        this.displayTitleId = displayTitleId;
        this.billerId = billerId;
        this.code = code;
        isPrepaid = prepaid;
        this.isInquiryCategory = isInquiryCategory;
        this.askDynamicPermission = askDynamicPermission;
        this.serverName = serverName;
        this.gaCategoryName = gaCategoryName;
        this.isBillerChoiceEnable = isBillerChoiceEnable;
        this.isAlphaNumericIdpel = isAlphaNumericIdpel;
        this.headerAccountNoId = headerAccountNoId;
        this.hintAccountNoId = hintAccountNoId;
        this.cleverTapName = cleverTapName;
    }

    /**
     * Resolves the header resource through the application instance. With id 0, as for
     * TOP_UP_RENTEBEX, MOVIES and PROPERTY, it returns an empty string and does not call
     * getString.
     */
    public String getHeaderAccountNumber() {
        if(headerAccountNoId>0)
            return AppController.getInstance().getString(headerAccountNoId);

        return "";
    }

    /**
     * Same rule as the header: a positive id is resolved and 0 returns an empty string.
     */
    public String getHintAccountNumber() {
        if(hintAccountNoId>0)
            return AppController.getInstance().getString(hintAccountNoId);
        return "";
    }

    public boolean isAlphaNumericIdpel() {
        return isAlphaNumericIdpel;
    }

    public boolean isBillerChoiceEnable() {
        return isBillerChoiceEnable;
    }

    public boolean isPrepaid() {
        return isPrepaid;
    }

    public String getCategoryName() {
        return name;
    }

    public boolean isInquiryCategory() {
        return isInquiryCategory;
    }

    public boolean shouldAskDynamicPermission() {
        return askDynamicPermission;
    }

    public String getCleverTapName() {
        return cleverTapName;
    }

    public String getGaCategoryName() {
        return gaCategoryName;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * A non-empty display name from the loaded AyoCategory takes priority over the bundled
     * resource title, so server data can rename a category. Only when that name is empty does the
     * resource id apply, and an id of 0 ends in an empty string. No null check is needed because
     * getCategoryData never returns null.
     */
    public String getDisplayTitle() {
        AyoCategory ayoCategory = getCategoryData();

        if (TextUtils.isEmpty(ayoCategory.getDisplayName()))
            return displayTitleId > 0 ? AppController.getInstance().getString(displayTitleId) : "";
        else
            return ayoCategory.getDisplayName();
    }

    /**
     * The listrik and BPJS constants share their server names (listrik, Bpjs) with their siblings.
     * For them, the name comes from the biller in this category's data whose id matches
     * getBillerId; every other constant reports its server name directly.
     */
    public String getFireBaseName() {
        switch (this) {
            case LISTRIK_PREPAID:
            case LISTRIK_POSTPAID:
            case BPJS:
            case BPJS_TK:
            case BPJS_JT:
            case BPJS_KG:
                return AyoUtils.findBillerById(getCategoryData(), getBillerId()).getBillerName();
            default:
                return getServerName();
        }
    }

    /**
     * Looks up the category by its code. When the helper has nothing for that code, the caller
     * gets a new, empty AyoCategory instead of null, so callers can read it without a null check.
     */
    public AyoCategory getCategoryData() {
        AyoCategory ayoCategory = RechargeDataHelper.getInstance().getAyoCategory(getCode());

        return null != ayoCategory ? ayoCategory : new AyoCategory();
    }

    public String getCode() {
        return code;
    }

    /**
     * Reads the other-category-code list from stored extra data. Only the two listrik constants
     * consult it, matching an entry whose category name equals getCleverTapName ignoring case and
     * returning that entry's code. For example, LISTRIK_PREPAID with an entry named plnprepaid
     * returns that entry's code. With no match, a null list or any other constant, the result is
     * the plain code, such as CTAYLPR.
     */
    public String getCleverTapCategoryCode() {
        List<OtherCategoryCode> otherCategoryCodes = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOtherCategoryCodes();

        if (otherCategoryCodes != null) {
            switch (this) {
                case LISTRIK_PREPAID:
                case LISTRIK_POSTPAID:
                    for (OtherCategoryCode code : otherCategoryCodes) {
                        if (code.getCategoryName().equalsIgnoreCase(getCleverTapName())) {
                            return code.getCategoryCode();
                        }
                    }
                    // Leaving the switch without a match falls through to the default code below.
                    break;
            }
        }

        return getCode();
    }

    /**
     * TOP_UP_RENTEBEX is "TopUp" in both branches, so its prepaid flag does not affect the result.
     * Voucher-type prepaid entries report "Voucher".
     */
    public String getCategoryType() {
        // Traced results: PULSA gives Prepaid, GAME_VOUCHER gives Voucher and PDAM gives Postpaid.
        // PROPERTY, which is neither prepaid nor an inquiry category, still gives Postpaid,
        // because only the prepaid flag decides the branch.
        if (isPrepaid()) {
            switch (this) {
                case TOP_UP_RENTEBEX:
                    return "TopUp";
                case DIGITAL_VOUCHER:
                case GIFT_CARD:
                case STREAMING:
                case GAME_VOUCHER:
                case GOOGLE_PLAY:
                    return "Voucher";
                default:
                    return "Prepaid";

            }
        } else {
            if (this == TOP_UP_RENTEBEX) {
                return "TopUp";
            } else {
                return "Postpaid";
            }
        }
    }
}
