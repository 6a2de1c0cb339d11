/*
 * Card for the upselling program that SegmentationManager matches to the user. bindProgram fetches
 * that program, fills the icon, name, price and button text, and shows or hides the card. It runs
 * in the constructor and again on each shouldShow, showIfEligible and loadCard call. Those entry
 * points differ only in whether they set the screen name or the source before rebinding. A tap
 * records a click in CleverTap and opens ProgramsActivity with the program serialized to JSON.
 * Source takes precedence over screen name in both the click record and the extras.
 */
package com.rentebex.view.widgets.others;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.segmentation.ProgramsActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

/**
 * "Ayo Untung" card offering the upselling program that matches the user. It shows only while
 * SegmentationManager has such a program; a tap records the click and opens the program screen.
 * The source (or else the screen name) tells where the card was tapped.
 */
public class AyoUntungCard extends LinearLayout implements View.OnClickListener {

    private NetworkImageView programIcon;
    private CustomTextView programNameText;
    private CustomTextView programPriceText;
    private CustomTextView buyButtonText;
    /**
     * Program from the last bind. onClick uses it as it was then, even if SegmentationManager has
     * changed since.
     */
    private Program program;
    /**
     * Empty rather than null by default, so a tap before any setter still has a non-null fallback
     * label.
     */
    private String screenName = "";
    private String source = "";
    private Context mContext;

    public AyoUntungCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AyoUntungCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_ayo_untung_card, this, false);
        bindViews(rootView);
        addView(rootView);
        // Binding in the constructor hides the card at inflation when no program matches, before
        // any caller asks.
        bindProgram();
    }

    private void bindViews(LinearLayout rootView) {
        programIcon = rootView.findViewById(R.id.niv_ayo_untung_program_icon);
        programNameText = rootView.findViewById(R.id.ctv_ayo_untung_program_name);
        programPriceText = rootView.findViewById(R.id.ctv_ayo_untung_program_price);
        buyButtonText = rootView.findViewById(R.id.ctv_ayo_untung_buy_button);
        rootView.setOnClickListener(this);
    }

    /**
     * Shows or hides the card for the given screen and tells whether it is shown.
     */
    public boolean shouldShow(String screen) {
        screenName = screen;
        // The result is bindProgram's: true when a program matched and the card is now visible.
        return bindProgram();
    }

    public boolean showIfEligible(String screen) {
        return shouldShow(screen);
    }

    public void loadCard(String source) {
        this.source = source;
        bindProgram();
    }

    public void setScreenName(String screenName) {
        // setScreenName and setSource only store labels; unlike shouldShow and loadCard they do
        // not rebind the card.
        this.screenName = screenName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private boolean bindProgram() {
        // The program is fetched again on every call, so the card always reflects the latest
        // match.
        program = SegmentationManager.getInstance().getMatchedUpSellingProgram();
        if (program == null) {
            setVisibility(GONE);
            return false;
        }
        programIcon.loadWithPlaceholder(program.getProgramIconUrl(), R.mipmap.promotion);
        programNameText.setText(program.getProgramName());
        programPriceText.setText(AyoUtils.formatLongAmount(program.getProgramPrice()));
        buyButtonText.setText(program.getBuyButtonText());
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    public void onClick(View v) {
        // A hidden card can still receive a tap only if one reaches it, so this guard keeps
        // onClick from using a null program.
        if (program == null) {
            return;
        }
        // The source wins when it is non-empty. Example: a source of "" with a screen name of
        // "Home" gives "Home", while a source of "Banner" gives "Banner".
        String from = source != null && !source.isEmpty() ? source : screenName;
        CleverTapManager.getInstance().trackProgramCardClicked(from, program.getProgramCode(), program.getProgramName(), "AyoUntungCard");
        Intent intent = new Intent(mContext, ProgramsActivity.class);
        // The program travels as Gson JSON under the Program class name as key; ProgramsActivity
        // must read it with that same key.
        intent.putExtra(Program.class.getName(), new Gson().toJson(program));
        intent.putExtra("Source", from);
        intent.putExtra("CardType", "AyoUntungCard");
        mContext.startActivity(intent);
    }
}
