/*
 * Static helpers used across the app: amount parsing and currency display, biller and product
 * lookup in recharge category data (including matching typed number prefixes), keyboard and view
 * tweaks, input checks for names, PINs and account numbers, and Base64 encoding. The currency
 * formatters pass their input through formatAmountDigits and insert the result into string
 * templates from AppController resources. Two static fields are shared by all callers:
 * lastClickTime for the one-second click debounce, and copiedView for the copy-button toggle.
 * Several helpers log failures to Crashlytics and return a fallback value instead of throwing.
 */
package com.rentebex.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AyoUtils {

    /**
     * Time of the last accepted click from isDebounced, in elapsedRealtime milliseconds. It is
     * shared by every caller of isDebounced.
     */
    private static long lastClickTime;
    /**
     * The view now showing the copied state from setCopyOnClick. The next click on any copy view
     * restores this one first. The delayed reset does not clear it.
     */
    private static CustomTextView copiedView;

    /**
     * The bookkeeping runs only when a user is stored and the saved version code differs from the
     * build constant: it tracks the update, saves the new code and name, and returns true. With no
     * user stored nothing is saved, so the check fires on a later call once a user exists. After
     * saving, later calls return false.
     */
    public static boolean handleVersionUpgrade() {
        if (AppPreferences.getLastAppVersionCode() != 127 && AppPreferences.getUserData() != null) {
            logUserAction(AppPreferences.getLastAppVersionCode(), 127, AppPreferences.getLastAppVersionName(), "6.2.2");
            AppPreferences.setLastAppVersionCode(127);
            AppPreferences.setLastAppVersionName("6.2.2");
            return true;
        }
        return false;
    }

    /**
     * The update is tracked under the user's phone and skipped when no user data is stored.
     */
    public static void logUserAction(int previousVersionCode, int currentVersionCode, String previousVersionName, String currentVersionName) {
        if(AppPreferences.getUserData() != null) {
            CleverTapManager.getInstance().trackAppUpdated(AppPreferences.getUserData().getUserPhone(), previousVersionCode, currentVersionCode, previousVersionName, currentVersionName);
        }
    }
    

    /**
     * Formats a String (all numbers) to a String of all numbers with dot thousand separators.
     * A leading negative sign is kept.
     *
     * @param string the string you want formatted
     * @return the formatted string.
     */
    public static String formatAmountDigits(String string) {
        String newString = string;
        boolean hasNegative = false;
        // A negative input loses its sign and every non-digit here, so "-1,500" becomes "1500".
        // The sign is added back at the end.
        if (newString.startsWith("-")) {
            hasNegative = true;
            newString = stripNonDigits(newString);
        }

        // Korean-locale grouping puts a comma every three digits, and those commas are swapped for
        // dots below. For example, "1500000" formats to "1,500,000" and comes out as "1.500.000".
        NumberFormat formatter = NumberFormat.getInstance(Locale.KOREAN);
        try {
            newString = formatter.format(Long.parseLong(newString));
            if (newString.endsWith(".00")) {
                int centsIndex = newString.lastIndexOf(".00");
                if (centsIndex != -1)
                    newString = newString.substring(0, centsIndex);
            }
            if (newString.trim().length() == 4) {
                newString = newString.substring(0, 1) + "." + newString.substring(1, 3);
            } else {
                newString = newString.replaceAll(",", ".");
            }
        } catch (Exception e) {
            // If parsing fails (empty text, separators already present, or a value beyond the long
            // range), the text is returned as it stood. For a negative input that text is the
            // digits-only form.
            e.printStackTrace();
        }

        // Example: "-2500" is stripped to "2500", formatted to "2.500", and returned as "-2.500".
        if (hasNegative) {
            newString = "-" + newString;
        }
        return newString;
    }

    /**
     * Every non-digit is stripped before parsing, so "Rp 1.500" gives 1500 and a minus sign is
     * dropped. Text with no digits leaves an empty string, and Long.parseLong then throws
     * NumberFormatException.
     */
    public static long parseAmountToLong(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        string = stripNonDigits(string);
        return Long.parseLong(string);
    }

    // The size comes as text such as "14" or "14sp"; only the number is kept.
    public static String parseFontSize(String fontSize) {
        // A null or empty size falls back to the default.
        if (TextUtils.isEmpty(fontSize)) {
            return "14";
        }
        // Digits and dots are kept, so "12.5sp" becomes "12.5".
        return fontSize.replaceAll("[^\\d.]", "");
    }

    public static String stripNonDigits(String input) {
        // All non-digit characters are removed, including signs and separators, so "-1.234"
        // becomes "1234".
        return input.replaceAll("\\D+", "");
    }

    public static String formatCurrency(String amount) {
        String amountToDisplay;
        // The formatted text is checked for a leading minus. The negative template then receives
        // the digits without the sign, so where the sign appears is decided by that string
        // resource.
        if (formatAmountDigits(amount).startsWith("-")) {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency_negative), formatAmountDigits("" + amount).replace("-", ""));
        } else {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency), formatAmountDigits(amount));
        }
        return amountToDisplay;
    }

    public static String formatAmountOrFree(String amount, boolean showFreeLabel) {
        String amountToDisplay;
        // The free label replaces the amount only on an exact string match with the amount_zero
        // resource. Any other spelling of zero is formatted as currency.
        if (showFreeLabel && amount.equals(AppController.getInstance().getString(R.string.amount_zero))) {
            amountToDisplay = AppController.getInstance().getString(R.string.amount_title_free);
        } else if (formatAmountDigits(amount).startsWith("-")) {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency_negative), formatAmountDigits("" + amount).replace("-", ""));
        } else {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency), formatAmountDigits(amount));
        }
        return amountToDisplay;
    }

    public static String formatLongAmountOrFree(long amount, boolean showFreeLabel) {
        String amountToDisplay;
        // A zero shows the free label only when showFreeLabel is true. Otherwise it is formatted
        // like any other value.
        if (showFreeLabel && amount == 0) {
            amountToDisplay = AppController.getInstance().getString(R.string.amount_title_free);
        } else if (formatAmountDigits("" + amount).startsWith("-")) {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency_negative), formatAmountDigits("" + amount).replace("-", ""));
        } else {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency), formatAmountDigits("" + amount));
        }
        return amountToDisplay;
    }

    public static String formatLongAmount(long amount) {
        String amountToDisplay;
        // The sign is handled as in formatCurrency, applied to the decimal text of the long.
        if (formatAmountDigits("" + amount).startsWith("-")) {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency_negative), formatAmountDigits("" + amount).replace("-", ""));
        } else {
            amountToDisplay = String.format(AppController.getInstance().getString(R.string.amount_formatter_currency), formatAmountDigits("" + amount));
        }
        return amountToDisplay;
    }

    /**
     * Every digit is hidden with "x" while separators and template text stay. For example, 1500
     * unformatted gives "xxxx", and formatted it keeps the dot inside the currency template. Any
     * digits in the template itself are masked too.
     */
    public static String maskAmountDigits(long amount, boolean isFormat) {

        String temp;
        if (isFormat) {
            temp = formatLongAmount(amount);
        } else {
            temp = String.valueOf(amount);

        }

        try {
            temp = temp.replaceAll("[0-9]", "x");
        } catch (Exception e) {
        }

        return temp;

    }

    /**
     * Returns the name of the first device account that looks like an email address. It returns an
     * empty string when the GET_ACCOUNTS permission is missing or no account matches.
     */
    public static String getAccountEmail(Context context) {
        String possibleEmail = "";
        if (DeviceUtils.hasPermission(Manifest.permission.GET_ACCOUNTS)) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                    break;
                }
            }
        }
        return possibleEmail;
    }

    public static Biller findBillerByPrefix(RechargeCategory categoryType, List<Biller> billerList, String prefix) {
        Biller selectedBiller = null;
        Biller defaultBiller = null;
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }
        // Null or empty input has already returned null. One or two characters fall through with
        // both candidates still null, so null is returned.
        switch (prefix.length()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                // With exactly three characters, only these five categories search. Any other
                // category returns null.
                switch (categoryType) {
                    case BOLT:
                    case PAKET_DATA:
                    case PAKET_WOW:
                        // For the three data categories, only a biller named like the BOLT
                        // category can be selected, and only when one of its listed prefixes
                        // equals the three typed characters. A wildcard biller seen before the
                        // match becomes the fallback.
                        for (Biller biller : billerList) {
                            if (biller.getBillerName().equalsIgnoreCase(RechargeCategory.BOLT.getCategoryName())) {
                                if (matchPrefixLength(biller, prefix, prefix.length(), false) > 0) {
                                    selectedBiller = biller;
                                    break;
                                }
                            }
                            if (isWildcardPrefix(biller.getPrefix())) {
                                defaultBiller = biller;
                            }
                        }
                        break;
                    case GAS:
                    case TELKOM: {
                        // Any biller may match here, and the first one whose listed prefix equals
                        // the three characters wins.
                        for (Biller biller : billerList) {
                            int matchedPrefixLength = matchPrefixLength(biller, prefix, prefix.length(), false);
                            if (matchedPrefixLength > 0) {
                                selectedBiller = biller;
                                break;
                            }
                            if (isWildcardPrefix(biller.getPrefix())) {
                                defaultBiller = biller;
                            }
                        }
                        break;
                    }
                }
                break;
            default:
                // Longer input: pick the biller with the longest matching prefix
                int currentMaxPrefixLength = 0;
                for (Biller biller : billerList) {
                    // Each listed prefix is compared with the same number of leading input
                    // characters; the 4 is unused in this mode. For "08123", a biller listing
                    // "0812" (length 4) beats one listing "081" (length 3). The strict
                    // greater-than keeps the earlier biller on ties.
                    int matchedPrefixLength = matchPrefixLength(biller, prefix, 4, true);
                    if (matchedPrefixLength > 0 && matchedPrefixLength > currentMaxPrefixLength) {
                        selectedBiller = biller;
                        currentMaxPrefixLength = matchedPrefixLength;
                    }
                    // Wildcard billers are noted in every branch, and the last one seen becomes
                    // the fallback.
                    if (isWildcardPrefix(biller.getPrefix())) {
                        defaultBiller = biller;
                    }
                }
                break;
        }
        // A real match wins over the wildcard fallback. With neither, the result is null.
        return selectedBiller != null ? selectedBiller : defaultBiller;
    }

    /**
     * Returns the length of the first comma-separated prefix that equals the matching start of the
     * input, or 0. With matchAllLength false it compares the first maxLengthToCheck characters,
     * which must not exceed the input length. With true it compares as many characters as each
     * prefix has, and returns 0 at once when a prefix is longer than the input.
     */
    private static int matchPrefixLength(Biller biller, String prefix, int maxLengthToCheck, boolean matchAllLength) {
        String[] allSupportedPrefixes = biller.getPrefix().split(",");
        for (String eachPrefix : allSupportedPrefixes) {
            String matchWith;
            if (matchAllLength) {
                if (eachPrefix.trim().length() > prefix.length()) {
                    return 0;
                }
                matchWith = prefix.substring(0, eachPrefix.trim().length());
            } else {
                matchWith = prefix.substring(0, maxLengthToCheck);
            }
            if (!TextUtils.isEmpty(matchWith) && eachPrefix.equals(matchWith)) {
                return eachPrefix.length();
            }
        }
        return 0;
    }

    /**
     * A prefix string that contains "000" anywhere, or is empty, marks a catch-all biller used
     * when nothing else matches.
     */
    private static boolean isWildcardPrefix(String prefix) {
        return prefix.contains("000") || prefix.equals("");
    }

    /**
     * True when any comma-separated prefix equals the same-length start of the input. The input
     * must be at least as long as each prefix checked before a match, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean hasPrefixMatch(String prefix, Biller biller) {
        boolean result = false;
        String[] allSupportedPrefixes = biller.getPrefix().split(",");
        for (String eachPrefix : allSupportedPrefixes) {
            String matchWith = prefix.substring(0, eachPrefix.length());
            if (!TextUtils.isEmpty(matchWith) && eachPrefix.equals(matchWith)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The locale is set on the application's shared Resources configuration, so strings loaded
     * through it afterwards use the new language. The language code is also saved. Views already
     * showing text keep it.
     */
    public static void setAppLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = AppController.getInstance().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
        AppPreferences.setAppLanguage(lang);
    }

    public static Uri toTelUri(String mobileNumber) {
        Uri uri;
        // The "tel:" scheme is added only when missing, so "0812" and "tel:0812" give the same
        // Uri.
        if (!mobileNumber.startsWith("tel:")) {
            uri = Uri.parse("tel:" + mobileNumber);
        } else {
            uri = Uri.parse(mobileNumber);
        }
        return uri;
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null is rejected first, since the matcher needs a non-null input.
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void moveCursorToEnd(EditText editText) {
        // Places the caret after the last character, with nothing selected.
        Selection.setSelection(editText.getText(), editText.getText().length());
    }

    public static String toTitleCase(String str) {
        // The text is split on runs of whitespace, so repeated spaces collapse to one: "hELLO
        // wORLD" becomes "Hello World". Leading whitespace yields an empty first word, which the
        // final trim removes.
        String[] words = str.split("\\s+");

        String capitalized = "";
        for (String word : words) {
            capitalized += capitalizeWord(word) + " ";
        }
        return capitalized.trim();
    }

    private static String capitalizeWord(String str) {
        // The first character is upper-cased and the rest lower-cased. A one-character or empty
        // word is simply upper-cased.
        if (str.length() > 1) {
            return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        } else {
            return str.toUpperCase();
        }

    }

    public static void hideKeyboard(Context context, View v) {
        // Does nothing when either argument is null. The window token comes from the given view.
        if (v != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View v) {
        // The keyboard is requested only if the view accepted focus, and SHOW_IMPLICIT lets the
        // system decline.
        if (v != null && context != null && v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setEditTextState(int backgrounDrawable, int disableColor, EditText editText, boolean disable) {
        // Disabling turns off clicks, input and the cursor and paints a flat colour. Enabling
        // restores the drawable.
        editText.setClickable(!disable);
        editText.setEnabled(!disable);
        editText.setCursorVisible(!disable);

        // Padding is saved first because setting a background drawable can replace it with the
        // drawable's own padding. It is restored at the end.
        int bottom = editText.getPaddingBottom();
        int left = editText.getPaddingLeft();
        int right = editText.getPaddingRight();
        int top = editText.getPaddingTop();

        if(disable) {
            editText.setBackgroundColor(disableColor);
        } else {
            editText.setBackgroundResource(backgrounDrawable);
        }

        editText.setPadding(left, top, right, bottom);
    }

    /**
     * Returns the biller owning the first product whose id, as a decimal string, equals productId
     * ignoring case. Returns null when none does.
     */
    public static Biller findBillerByProductId(AyoCategory ayoCategory, String productId) {
        for (Biller biller1 : ayoCategory.getRechargeData()) {
            for (Product product : biller1.getProductDetails()) {
                if (String.valueOf(product.getpId()).equalsIgnoreCase(productId)) {
                    return biller1;
                }
            }
        }

        return null;
    }

    public static Biller findBillerByOperator(AyoCategory ayoCategory, Inquiry inquiry) {
        Biller biller2 = null;
        for (Biller biller1 : ayoCategory.getRechargeData()) {
            // Operator and biller names are compared ignoring case. The result stays null when
            // none match.
            if (inquiry.getOperatorName().equalsIgnoreCase(biller1.getBillerName())) {
                biller2 = biller1;
                break;
            }
        }

        return biller2;
    }

    public static Biller findBillerById(AyoCategory ayoCategory, String billerId) {
        // When no id matches, an empty new Biller is returned instead of null, so callers get an
        // object with unset fields.
        Biller biller2 = new Biller();
        for (Biller biller1 : ayoCategory.getRechargeData()) {
            if (biller1.getBillerId().equalsIgnoreCase(billerId)) {
                biller2 = biller1;
                break;
            }
        }

        return biller2;
    }

    public static String base64Encode(String acc) {
        String base64EncodedAccNumber = acc;
        try {
            // Base64.DEFAULT wraps long output and ends it with a newline, unlike
            // base64EncodeNoWrap. If encoding fails, the input is returned unchanged.
            base64EncodedAccNumber = Base64.encodeToString(acc.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return base64EncodedAccNumber;
    }

    public static void setMaxLength(EditText editText, int maxDigits) {
        // Every existing input filter on the field is replaced by this single length limit.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxDigits);
        editText.setFilters(filterArray);
    }

    public static Product findProductForHistory(Biller biller, TransactionHistory transactionHistory) {
        Product associatedProduct = null;
        // The product is searched only when the history row's biller name matches this biller
        // ignoring case. Otherwise, or when either argument is null, the result is null.
        if (transactionHistory != null && biller != null && transactionHistory.getBillerName().equalsIgnoreCase(biller.getBillerName())) {
            for (Product product : biller.getProductDetails()) {
                if (transactionHistory.getP_id().equalsIgnoreCase(String.valueOf(product.getpId()))) {
                    associatedProduct = product;
                    break;
                }
            }
        }
        return associatedProduct;
    }

    /**
     * Shows a cancelable rate prompt. Only the positive button acts; the negative button and
     * dismiss do nothing.
     */
    public static void showRateDialog(BaseActivity activity) {
        InputDialog rateDialog = InputDialog.newInstance(activity.getString(R.string.rate_n_review_title), activity.getString(R.string.rate_n_review_desc), activity.getString(R.string.rate_n_review_positive_action), activity.getString(R.string.rate_n_review_negative_action));
        rateDialog.setCancelable(true);
        rateDialog.setAnalyticsTag("RATE_RENTEBEX");
        rateDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String value) {
                // The version is marked reviewed before the store page is opened, so the mark
                // stays even if opening fails.
                AppPreferences.markVersionReviewed();
                openPlayStore(activity);
                rateDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });
        rateDialog.show(activity.getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    public static void openPlayStore(Activity activity) {
        // The market scheme needs an app that handles it; without one nothing opens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentebex")));
        } catch (ActivityNotFoundException e) {
            // The failure is only logged, and the caller is not told.
            Crashlytics.logException(e);
        }
    }

    public static boolean isValidName(String name) {
        // Accepts ASCII-letter words separated by single whitespace characters, with one optional
        // trailing whitespace. "Abc Def " passes, while "Abc  Def", digits, accented letters or an
        // empty string fail.
        String regex = "^([A-Za-z]+)(\\s[A-Za-z]+)*\\s?$";

        return (name.matches(regex) == true);
    }

    public static Biller filterBillerToProduct(RechargeCategory category, String productId) {
        // productId must parse as an int, or NumberFormatException is thrown. The inner break
        // leaves only the product loop; the outer loop keeps going, so the last biller holding
        // that id wins.
        int productIdInt = Integer.parseInt(productId);
        Product product = null;
        Biller selectedBiller = null;
        for (Biller biller : category.getCategoryData().getRechargeData()) {
            for (Product tempProduct : biller.getProductDetails()) {
                if (tempProduct.getpId() == productIdInt) {
                    selectedBiller = biller;
                    product = tempProduct;
                    break;
                }
            }
        }
        if (selectedBiller != null) {
            ArrayList<Product> productArrayList = new ArrayList<>();
            productArrayList.add(product);
            // Replaces the product list on the biller of this call's own parse of the category
            // data, so only the returned biller keeps just this one product.
            selectedBiller.setProductDetails(productArrayList);
        }

        return selectedBiller;
    }

    /**
     * Returns the stored spelling of a biller name when the input equals it ignoring case, or
     * equals it with all whitespace removed. For example, stored "Abc Def" is returned for
     * "abcdef". Unknown names come back unchanged.
     */
    public static String resolveBillerName(RechargeCategory category, String billerName) {
        for (Biller biller : category.getCategoryData().getRechargeData()) {
            if (biller.getBillerName().equalsIgnoreCase(billerName)) {
                return biller.getBillerName();
            }
            if (removeWhitespace(biller.getBillerName()).equalsIgnoreCase(billerName)) {
                return biller.getBillerName();
            }
        }
        return billerName;
    }

    public static String removeWhitespace(String string) {
        return string.replaceAll("\\s+", "");
    }

    public static String codePointToString(int codePoint) {
        // Code points above 0xFFFF become a two-char surrogate pair.
        return new String(Character.toChars(codePoint));
    }

    public static String decodeUnicodeEscapes(String input) {
        // Matches a backslash, the letter u, and four or five hex digits that end at a word
        // boundary. An escape followed by a space is decoded, while one followed directly by a
        // letter or digit is left as it is.
        final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9A-Fa-f]{4,5})\\b");
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(input);
        while (matcher.find()) {
            int codePoint = Integer.parseInt(matcher.group(1), 16);
            // Values below 0x10000 become a single char. Larger values are built from the code
            // point and so become a surrogate pair.
            matcher.appendReplacement(stringBuffer, codePoint < 0x10000 ? String.valueOf((char) codePoint) : new String(new int[]{codePoint}, 0, 1));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Capitalizes each word of the string
     */
    public static String capitalize(String string) {
        StringBuffer sbuff = new StringBuffer();
        // Each run of ASCII letters counts as a word, so other characters split words and stay
        // unchanged. "hELLO wORLD-fOO1bar" becomes "Hello World-Foo1Bar".
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(string);
        while (matcher.find())
            matcher.appendReplacement(sbuff, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());

        return matcher.appendTail(sbuff).toString();
    }

    public static String formatCountdown(long timeInMillis) {
        String hoursText = "";
        String minuteText = "";
        long hours = TimeUtils.getHoursPart(timeInMillis);
        long minutes = TimeUtils.getMinutesPart(timeInMillis);

        // One hour uses the singular resource and more hours the plural one. Minutes get text only
        // when above zero.
        if (hours > 0) {
            if (hours == 1) {
                hoursText = String.format(AppController.getInstance().getResources().getString(R.string.count_down_timer_hour_remaining), String.valueOf(hours));
            } else {
                hoursText = String.format(AppController.getInstance().getResources().getString(R.string.count_down_timer_hours_remaining), String.valueOf(hours));
            }
        }

        if (minutes > 0) {
            minuteText = String.format(AppController.getInstance().getResources().getString(R.string.count_down_timer_min_remaining), String.valueOf(minutes));
        }
        // With hours but no minutes, the result ends in a space. With neither, it is empty.
        return hoursText + (!TextUtils.isEmpty(hoursText) ? " " : "") + minuteText;
    }

    public static boolean isDebounced() {
        // Returns true for any call within 1000 ms of the last call that returned false. Those
        // true calls do not move the window, so steady tapping gets through once a second.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Removes opening and closing div tags, attributes included, and keeps their inner content.
     * Null or empty input is returned as given.
     */
    public static String stripDivTags(String htmlContent) {
        if (!TextUtils.isEmpty(htmlContent))
            try {
                htmlContent = htmlContent.replaceAll("[<](/)?div[^>]*[>]", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return htmlContent;
    }

    public static boolean hasUserName() {
        // Requires stored user data with a name that is not blank after trimming.
        return AppPreferences.getUserData() != null && AppPreferences.getUserData().getUserName() != null && !TextUtils.isEmpty(AppPreferences.getUserData().getUserName().trim());
    }

    /**
     * Margins are given in dp and converted to pixels. Views whose layout params have no margins
     * are left untouched.
     */
    public static void setViewMargins(View view, int leftDp, int topDp, int rightDp, int bottomDp) {
        int left = DeviceUtils.dpToPixels(leftDp);
        int top = DeviceUtils.dpToPixels(topDp);
        int right = DeviceUtils.dpToPixels(rightDp);
        int bottom = DeviceUtils.dpToPixels(bottomDp);

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        }
    }

    public static int randomInRange(int min, int max) {
        Random r = new Random();
        // Both ends are inclusive: (1, 6) calls nextInt(6) and adds 1, giving 1 to 6. A max below
        // min makes the bound non-positive, and nextInt throws.
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Drops one leading zero and prefixes "+62", so "0812" and "812" both give "+62812".
     */
    public static String normalizePhoneNumber(String userPhone) {
        String normalizedPhone = "+62";
        if(userPhone.startsWith("0")) {
            userPhone = userPhone.substring(1);
        }
        normalizedPhone += userPhone;
        return normalizedPhone;
    }

    public static boolean isCustomerSupportLink(HomePageLink link) {
        // This is a plain substring check on the link's deep link text.
        return link.getDeepLink().contains("customerSupport");
    }

    public static String base64EncodeNoWrap(String contentToEncode) {
        try {
            // NO_WRAP keeps the output on one line with no trailing newline. On any failure the
            // exception is logged and null is returned.
            return Base64.encodeToString(contentToEncode.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Checks for the sensor only, whether or not any fingerprint is enrolled.
     */
    public static boolean hasFingerprintHardware(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if(fingerprintManager.isHardwareDetected()) {
            return true;
        }
        return false;
    }

    public static boolean isFingerprintReady(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        // Both the sensor and at least one enrolled fingerprint are required.
        if(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            return true;
        }
        return false;
    }

    public static void storeHashedValue(String keyToStore, String valueToStore) {
        // Saves, under the key, the Base64 of the key, the stored device id and the value joined
        // in that order. The saved value is null if encoding fails.
        AppPreferences.saveUserPhoneNumberInfo(keyToStore, base64EncodeNoWrap(keyToStore + DeviceUtils.getStoredDeviceId() + valueToStore));
    }

    public static boolean isSequentialDigits(String input) {
        try {
            // Parsing drops leading zeros and rejects non-numeric or out-of-range input, which is
            // logged and gives false. For example, "0123" is checked as "123" and matches, "1234"
            // matches, and "1357" does not.
            int enteredDigit = Integer.parseInt(input);
            String regex = "^(?:0?123(45?)?|1?23456?|2?34567?|3?45678?|4?56789?|(5?6)?7890?|\n         (0?1)?2345678?(90$)?|1?23456789?|2?345678(90?)?)$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(String.valueOf(enteredDigit));
            return matcher.matches();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean isNumeric(String str) {
        try {
            // Requires at least one ASCII digit and nothing else, so an empty string gives false.
            Pattern p = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(str);
            return m.matches();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

    public static boolean isRepeatedChars(String input) {
        // True when every character equals the first, as in "1111". A single character gives true,
        // and an empty string throws StringIndexOutOfBoundsException.
        char pin = input.charAt(0);
        for(int i = 1; i < input.length(); i++) {
            if (pin != input.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static void openUrlWithSource(String url, String source) {
        // Builds a VIEW intent for the URL with a "source" extra and hands it to the deep-link
        // handler instead of starting an activity.
        Intent initialIntentToHit = new Intent();
        initialIntentToHit.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        initialIntentToHit.setData(uri.buildUpon().build());
        initialIntentToHit.putExtra("source", source);
        DeepLinkHandler.getInstance().handleUri(initialIntentToHit);
    }

    public static boolean hasHomePageCategory(String category) {
        boolean isCategoryAvailable = false;
        // Iterates over a copy of the stored home page links and stops at the first link whose
        // category code equals the given one.
        Iterator<HomePageLink> iterator = new ArrayList<>(AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks()).iterator();
        while (iterator.hasNext()) {
            HomePageLink homePageLink = iterator.next();
            if(homePageLink.getCategoryCode().equals(category)) {
                isCategoryAvailable = true;
                break;
            }
        }
        return isCategoryAvailable;
    }

    public static void setCopyOnClick(CustomTextView customTextView, final String code, final boolean hasBackgroundDrawable) {
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously copied view gets its copy text, colour and clickability back
                // before this view takes its place.
                if (copiedView != null) {
                    setCopyButtonStateNoBg(true, copiedView);
                }
                copiedView = customTextView;
                if (hasBackgroundDrawable) {
                    setCopyButtonState(false, customTextView);
                } else {
                    setCopyButtonStateNoBg(false, customTextView);
                }
                // The reset is scheduled and the code goes to the clipboard under the label
                // "Copied".
                scheduleCopyReset(customTextView, hasBackgroundDrawable);
                ClipboardAndTextUtils.copyToClipboard(AppController.getInstance(), code, "Copied");
            }
        });
    }

    private static void scheduleCopyReset(final CustomTextView customTextView, final boolean hasBackgroundDrawable) {
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread
        // such as the main thread. Each click posts its own reset after 10 seconds, and nothing
        // cancels earlier ones.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasBackgroundDrawable) {
                    setCopyButtonState(true, customTextView);
                } else {
                    setCopyButtonStateNoBg(true, customTextView);
                }
            }
        }, 10000);
    }

    /**
     * Switches background, label, clickability and text colour between the copy state and the
     * greyed, unclickable copied state.
     */
    public static void setCopyButtonState(boolean enabled, CustomTextView customTextView) {
        if (enabled) {
            setBackgroundKeepPadding(customTextView, R.drawable.bg_promocode_copy_text);
            customTextView.setText(AppController.getInstance().getString(R.string.promo_code_copy_text));
            customTextView.setClickable(true);
            customTextView.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.blue_FF4A90E2));
        } else {
            setBackgroundKeepPadding(customTextView, R.drawable.bg_promocode_copy_disabled_state);
            customTextView.setText(AppController.getInstance().getString(R.string.promo_code_copied_text));
            customTextView.setClickable(false);
            customTextView.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_999999));
        }
    }

    /**
     * Same switch as setCopyButtonState, but the background is left alone.
     */
    private static void setCopyButtonStateNoBg(boolean enabled, CustomTextView customTextView) {
        if (enabled) {
            customTextView.setText(AppController.getInstance().getString(R.string.promo_code_copy_text));
            customTextView.setClickable(true);
            customTextView.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.blue_FF4A90E2));
        } else {
            customTextView.setText(AppController.getInstance().getString(R.string.promo_code_copied_text));
            customTextView.setClickable(false);
            customTextView.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_999999));
        }
    }

    /**
     * Padding is restored after the background is set, since a drawable background can replace it.
     */
    private static void setBackgroundKeepPadding(View view, int backgroundRes) {
        int bottom = view.getPaddingBottom();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int top = view.getPaddingTop();

        view.setBackgroundResource(backgroundRes);
        view.setPadding(left, top, right, bottom);
    }

    public static int generateRandomCode() {
        Random random = new Random();
        // nextInt(935) gives 0 to 934, so codes range from 300 to 1234 inclusive.
        int code = 300 + random.nextInt(935);
        return code;
    }

    /**
     * Returns an empty string for a valid number and the invalid_account_number text otherwise. A
     * valid number needs a "(" with text before its first occurrence and text after it, plus a ")"
     * anywhere. "123(Abc)" passes, while "(Abc)" and "123(Abc" fail.
     */
    public static String getAccountNumberError(String accountNumber) {
        String validationError;
        if(accountNumber.contains("(")) {
            String[] parts = accountNumber.split("\\(");
            if(accountNumber.contains(")")) {
                String part1 = parts[0];
                String part2 = parts[1];
                if (part1.length() >= 1 && part2.length() >= 1) {
                    validationError = "";
                } else {
                    validationError = AppController.getInstance().getString(R.string.invalid_account_number);
                }
            } else {
                validationError = AppController.getInstance().getString(R.string.invalid_account_number);
            }
        } else {
            validationError = AppController.getInstance().getString(R.string.invalid_account_number);
        }
        return validationError;
    }

    /**
     * Collects up to three product ids: first from the selected biller, then, if fewer than three,
     * the first three of each category biller in order until more than three are held. The list is
     * then cut to three. A selected biller with [a] and category billers [a] and [b, c, d] gives
     * [a, a, b]. Failures are logged and the ids gathered so far are returned.
     */
    public static ArrayList<String> getSuggestedProducts(RechargeCategory category, Biller selectedBiller) {
        ArrayList<String> suggestedProducts = new ArrayList<>();
        try {
            if (selectedBiller != null) {
                suggestedProducts = firstThreeProductIds(selectedBiller.getProductDetails());
            }
            int suggestedProductSize = suggestedProducts.size();
            if(suggestedProductSize < 3) {
                for (Biller biller : RechargeDataHelper.getInstance().getAyoCategory(category.getCode()).getRechargeData()) {
                    suggestedProducts.addAll(firstThreeProductIds(biller.getProductDetails()));
                    if (suggestedProducts.size() > 3) {
                        break;
                    }
                }
            }
            int finalSuggestedProductSize = suggestedProducts.size();
            if(finalSuggestedProductSize > 3) {
                suggestedProducts = new ArrayList<>(suggestedProducts.subList(0, 3));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return suggestedProducts;
    }

    /**
     * Takes at most the first three ids, as strings, in list order. A null list throws inside the
     * try, is logged, and an empty list is returned.
     */
    public static ArrayList<String> firstThreeProductIds(ArrayList<Product> productDetails) {
        ArrayList<String> tempProductList = new ArrayList<>();
        try {
            int count = 0;
            for (Product product : productDetails) {
                tempProductList.add(String.valueOf(product.getpId()));
                count++;
                if (count == 3) {
                    break;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return tempProductList;
    }
}
