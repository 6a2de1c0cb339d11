/*
 * Shows a scrollable row of radio buttons, one per saved recharge number plus an optional "add
 * number" entry, and reports taps and long presses to a listener. setData rebuilds the buttons
 * from a count list. It uses the recharge-number map read from AppPreferences to pick labels and
 * to drop numbers the map does not hold, and it indexes buttons by phone number for
 * selectByPhoneNumber. refreshButtonText and clearSelection work on the buttons already in the
 * group. setRoundedButton must be called before setData to get rounded, logo-bearing buttons, and
 * showSaveNumberTooltip relies on setData having found a default button first.
 */
package com.rentebex.view.widgets.scrollview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeCountData;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.dialog.TooltipDialog;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.List;

public class HorizontalAccountNumberView extends HorizontalScrollView {

    private Context mContext;
    private AccountNumberListener accountNumberListener;
    private List<RechargeCountData> rechargeCountList;
    /**
     * First button built for a number without a saved name; setData never resets it, so it keeps
     * pointing at the button found by the first setData call that found one, even after later
     * rebuilds.
     */
    private RadioButton defaultButton;
    /**
     * Holds the last selection of this view and survives setData. It is used to restore the check
     * after an "add number" tap.
     */
    private RadioButton checkedButton;
    /**
     * Maps phone number to button; setData clears and refills it, and selectByPhoneNumber looks
     * buttons up here.
     */
    private HashMap<String, View> buttonsByPhoneNumber = new HashMap<>();
    private boolean rounded;
    private Biller biller;

    /**
     * Every tap is reported, including the "add number" entry. For that entry the button unchecks
     * itself and the recorded checkedButton is checked again, so the visible selection stays on a
     * real number while the listener handles the add action. accountNumberListener is set by
     * setData, which also creates the buttons, so it is in place before any tap.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((RechargeCountData) v.getTag()).getPhoneNumber().equals(mContext.getString(R.string.add_number))) {
                ((RadioButton) v).setChecked(false);
                if (checkedButton != null) {
                    checkedButton.setChecked(true);
                }
            }
            accountNumberListener.onAccountNumberItemClick((RechargeCountData) v.getTag());
        }
    };
    /**
     * Long presses on the "add number" entry are ignored; returning false leaves the long press
     * unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!((RechargeCountData) v.getTag()).getPhoneNumber().equals(mContext.getString(R.string.add_number))) {
                accountNumberListener.onAccountNumberItemLongClick((RechargeCountData) v.getTag());
            }
            return false;
        }
    };
    private RadioGroup radioGroup;

    /**
     * Maps phone number to saved RechargeNo. It is null when preferences hold no history, and
     * setData and refreshButtonText read it again so later edits show up.
     */
    private HashMap<String, RechargeNo> rechargeNoMap;

    public HorizontalAccountNumberView(final Context context) {
        this(context, null, 0);
    }

    /**
     * Only this constructor loads the map up front; the others leave it null until setData runs.
     */
    public HorizontalAccountNumberView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        rechargeNoMap = getRechargeNoHashMap();
    }

    /**
     * The RadioGroup is the single direct child, since a HorizontalScrollView allows only one.
     */
    public HorizontalAccountNumberView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        radioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.radio_group_account_number, this, false);
        addView(radioGroup);
    }

    /**
     * Example: with 25 entries only the first 20 are considered. Of those, an entry gets a button
     * only if its number is in the map or it is the "add number" label (compared ignoring case),
     * so numbers with no saved record are skipped and the group may hold fewer than 20 buttons.
     * Buttons keep list order and carry their RechargeCountData as tag.
     */
    public void setData(List<RechargeCountData> rechargeCountList, AccountNumberListener accountNumberListener) {
        rechargeNoMap = getRechargeNoHashMap();
        buttonsByPhoneNumber.clear();
        if (rechargeCountList.size() > 20) {
            this.rechargeCountList = rechargeCountList.subList(0, 20);
        } else {
            this.rechargeCountList = rechargeCountList;
        }

        radioGroup.removeAllViews();
        this.accountNumberListener = accountNumberListener;
        radioGroup.requestLayout();

        for (int i = 0; i < this.rechargeCountList.size(); i++) {

            // A null map means no saved numbers, so only an "add number" entry can produce a
            // button.
            if (rechargeNoMap != null && rechargeNoMap.containsKey(rechargeCountList.get(i).getPhoneNumber())) {
                RadioButton button;
                if (rounded) {
                    button = createRoundedButton(rechargeCountList.get(i));
                } else {
                    button = createButton(rechargeCountList.get(i));
                }
                button.setTag(rechargeCountList.get(i));
                button.setOnClickListener(onClickListener);
                button.setOnLongClickListener(longClickListener);
                radioGroup.addView(button);
                buttonsByPhoneNumber.put(rechargeCountList.get(i).getPhoneNumber(), button);

                // Only numbers without a saved name qualify as default, and only while no default
                // exists yet.
                if (defaultButton == null && isRechargeNameEmpty(rechargeCountList.get(i).getPhoneNumber())) {
                    defaultButton = button;
                }

            } else if (rechargeCountList.get(i).getPhoneNumber().equalsIgnoreCase(AppController.getInstance().getString(R.string.add_number))) {
                RadioButton button;
                if (rounded) {
                    button = createRoundedButton(rechargeCountList.get(i));
                } else {
                    button = createButton(rechargeCountList.get(i));
                }
                button.setTag(rechargeCountList.get(i));
                button.setOnClickListener(onClickListener);
                button.setOnLongClickListener(longClickListener);
                radioGroup.addView(button);
                buttonsByPhoneNumber.put(rechargeCountList.get(i).getPhoneNumber(), button);
            }

        }
    }

    public boolean hasDefaultButton() {
        return (defaultButton != null);
    }

    /**
     * Returns false both for numbers that have a name and for numbers absent from rechargeNoMap,
     * which must already be loaded.
     */
    public boolean isRechargeNameEmpty(String phoneNumber) {
        RechargeNo item = rechargeNoMap.get(phoneNumber);
        if (item != null) {
            return TextUtils.isEmpty(item.getRechargeName());
        }
        return false;
    }

    /**
     * Shown at most once: the preference flag is cleared before the dialog is built, so later
     * calls return at once even if showing fails. defaultButton must be set (see
     * hasDefaultButton), because its text and typeface are copied.
     */
    public void showSaveNumberTooltip(Activity activity) {
        if (!AppPreferences.shouldShowSaveNumberCase()) {
            return;
        }

        AppPreferences.setShowSaveNumberCase(false);

        View contentView = activity.getLayoutInflater().inflate(R.layout.save_number_tool_tip_layout, null);

        // A disabled, unclickable copy of the default button serves as the tooltip's anchor
        // container; the second setTypeface replaces the Roboto one with the default button's
        // typeface.
        RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radio_button_account_number, null, false);
        button.setTypeface(FontManager.robotoMedium);
        button.setText(defaultButton.getText().toString());
        button.setTypeface(defaultButton.getTypeface());
        button.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_f8f8f8));
        button.setEnabled(false);
        button.setClickable(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        button.setLayoutParams(params);

        int margin = DeviceUtils.dpToPixelsLegacy(10.0f);

        final TooltipDialog tooltipDialog = new TooltipDialog(activity)
                .setContentView(contentView)
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_f8f8f8))
                .setAnchorContainer(button)
                .setAnchorView(defaultButton)
                .setGravity(1)
                .addShowAnimation(500, 0.1f, 1.0f)
                .addDismissAnimation(500, 1.0f, 0.0f)
                .setDismissOnOutsideTouch(true)
                .setFullWidth(true)
                .setHorizontalMargins(margin, margin)
                .setOutsideBackgroundColor(ContextCompat.getColor(activity, R.color.transparent_80000000));

        CustomTextView title = (CustomTextView) contentView.findViewById(R.id.save_number_title);
        // The title is the dialog title string followed by a character built from a code point.
        title.setText(activity.getString(R.string.save_number_dialog_title) + " " + AyoUtils.codePointToString(0x1F44C));
        contentView.findViewById(R.id.tv_got_it).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltipDialog.dismiss();
            }
        });

        tooltipDialog.show();
    }

    private RadioButton createButton(RechargeCountData rechargeCount) {
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_account_number, radioGroup, false);
        button.setTypeface(FontManager.robotoMedium);
        button.setText(buttonText(rechargeCount));
        return button;
    }

    /**
     * Relies on the number being in rechargeNoMap unless it is the "add number" label, and setData
     * only calls it for such entries. A saved record with an empty name shows the number;
     * otherwise it shows the name.
     */
    private String buttonText(RechargeCountData rechargeCount) {
        if (rechargeCount.getPhoneNumber().equalsIgnoreCase(AppController.getInstance().getString(R.string.add_number))) {
            return AppController.getInstance().getString(R.string.add_number);
        }
        return TextUtils.isEmpty(rechargeNoMap.get(rechargeCount.getPhoneNumber()).getRechargeName()) ?
                rechargeNoMap.get(rechargeCount.getPhoneNumber()).getRechargeNo() :
                rechargeNoMap.get(rechargeCount.getPhoneNumber()).getRechargeName();
    }

    /**
     * biller must be set through setRoundedButton first. The logo arrives asynchronously, so the
     * button is returned and added before its drawable is set, and only the text shows until then.
     */
    private RadioButton createRoundedButton(RechargeCountData rechargeCount) {
        final RadioButton roundedButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.rounded_radio_button, radioGroup, false);
        roundedButton.setTypeface(FontManager.robotoMedium);
        roundedButton.setText(buttonText(rechargeCount));

        // Loads the biller logo as a 26x26 bitmap and shows it left of the text
        Glide.with(this.getContext()).load(biller.getLogo()).asBitmap().placeholder(R.mipmap.shared_ic_launcher).into(new SimpleTarget<Bitmap>(26, 26) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation animation) {
                roundedButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getContext().getResources(), bitmap), null, null, null);
            }
        });

        return roundedButton;
    }

    /**
     * Returns the map held by the preferences history, or null when either the history or its
     * number map is missing.
     */
    public HashMap<String, RechargeNo> getRechargeNoHashMap() {

        if (AppPreferences.getUserRechargeHistoryData() != null && AppPreferences.getUserRechargeHistoryData().getRechargeNumbers() != null) {
            return AppPreferences.getUserRechargeHistoryData().getRechargeNumbers();
        }
        return null;
    }

    /**
     * Each button is matched by its tag, so skipped numbers do not shift the pairing. Numbers no
     * longer in the map get empty text, and unnamed numbers show the number
     * itself.
     */
    public void refreshButtonText(RechargeCountData rechargeCount) {
        // Requires setData to have run, because rechargeCountList sets the loop bound; child
        // indexes past the group's size return null and are skipped.
        rechargeNoMap = getRechargeNoHashMap();
        for (int p = 0; p < rechargeCountList.size(); p++) {
            if (radioGroup != null && radioGroup.getChildAt(p) != null &&
                    radioGroup.getChildAt(p).getTag() != null) {

                RechargeCountData rechargeNo = ((RechargeCountData) radioGroup.getChildAt(p).getTag());
                if (rechargeCount.equals(rechargeNo)) {
                    RechargeNo item = rechargeNoMap.get(rechargeNo.getPhoneNumber());
                    String text = "";
                    if (item != null) {
                        text = TextUtils.isEmpty(item.getRechargeName()) ?
                                rechargeNoMap.get(rechargeNo.getPhoneNumber()).getRechargeNo() :
                                rechargeNoMap.get(rechargeNo.getPhoneNumber()).getRechargeName();
                    }
                    ((RadioButton) radioGroup.getChildAt(p)).setText(text);
                }
            }
        }
    }

    /**
     * Checks the matching button and records it in checkedButton. clearCheck followed
     * by a re-check makes the RadioGroup move to it. For an unknown number, only the previously
     * checked button is unchecked.
     */
    public void selectByPhoneNumber(String phoneNumber) {
        if (buttonsByPhoneNumber.containsKey(phoneNumber)) {
            View view = buttonsByPhoneNumber.get(phoneNumber);
            ((RadioButton) view).setChecked(true);
            checkedButton = (RadioButton) buttonsByPhoneNumber.get(phoneNumber);
            radioGroup.clearCheck();
            checkedButton.setChecked(true);
            buttonsByPhoneNumber.put(phoneNumber, view);
        } else if (checkedButton != null && checkedButton.isChecked()) {
            checkedButton.setChecked(false);
        }
    }

    /**
     * Also unchecks the button recorded in checkedButton for this view.
     */
    public void clearSelection() {
        radioGroup.clearCheck();
        if (checkedButton != null && checkedButton.isChecked()) {
            checkedButton.setChecked(false);
        }
    }

    /**
     * Affects only buttons built by the next setData; existing buttons are not rebuilt.
     */
    public void setRoundedButton(boolean rounded, Biller biller) {
        this.rounded = rounded;
        this.biller = biller;
    }

    /**
     * Callbacks receive the entry's RechargeCountData. Clicks include the "add number" entry and
     * long clicks never do.
     */
    public interface AccountNumberListener {
        void onAccountNumberItemClick(RechargeCountData rechargeCount);

        void onAccountNumberItemLongClick(RechargeCountData rechargeCount);
    }
}
