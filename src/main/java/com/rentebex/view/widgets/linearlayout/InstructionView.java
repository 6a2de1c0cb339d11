/*
 * Shows a collapsible instruction card whose header toggles a content container and rotates an
 * arrow. The header click handler reports the new state to an optional InstructionViewListener.
 * One setData overload fills the header and appends a linkified HTML text block. The other fills
 * the header and a RecyclerView of redemption steps, then shows the steps container.
 * collapseContent, toggleContent and isExpanded all decide the state from the content container's
 * visibility.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.model.others.extradata.VaInstruction;
import com.rentebex.model.others.extradata.google.play.RedeemOptionsGooglePlay;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.adapter.ReferralInstructionAdapter;
import com.rentebex.view.widgets.textview.CustomTextView;

public class InstructionView extends LinearLayout {

    private ImageView arrowImage;
    private CustomTextView headerText;
    private LinearLayout contentContainer;
    private InstructionViewListener listener;
    private Context mContext;
    private LinearLayoutManager layoutManager;
    private RelativeLayout stepsContainer;
    private RelativeLayout subStepContainer;
    private RecyclerView recyclerView;
    private RelativeLayout headerContainer;


    public InstructionView(Context context) {
        this(context, null);
    }

    public InstructionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstructionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if (attrs != null) {
            // The styled attributes are obtained and recycled without any value being read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InstructionView);
            a.recycle();
        }
        View v = createView();
        addView(v);
    }

    private View createView() {
        View s = LayoutInflater.from(getContext()).inflate(R.layout.layout_step_view_va_instruction, this, false);
        headerText = (s.findViewById(R.id.ctv_instruction_header));
        arrowImage = (s.findViewById(R.id.ctv_instruction_arrow));
        contentContainer = (s.findViewById(R.id.ctv_instruction_text_container));
        headerContainer =  s.findViewById(R.id.header_instruction_view_container);
        stepsContainer = s.findViewById(R.id.rl_substep_container);
        // stepsContainer and subStepContainer are looked up by the same id, so they refer to the
        // same view.
        subStepContainer = s.findViewById(R.id.rl_substep_container);
        recyclerView = s.findViewById(R.id.rcv_steps);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleContent returns true when it expanded, and that result picks which
                // listener method to call. With no listener set, the card still toggles.
                boolean isExpanded = toggleContent();
                if (listener != null) {
                    if (isExpanded) {
                        listener.onInstructionViewExpanded(InstructionView.this);
                    } else {
                        listener.onInstructionViewCollapsed(InstructionView.this);
                    }
                }
            }
        });
        return s;
    }

    public void setOnInstructionViewListener(InstructionViewListener instructionViewListener) {
        this.listener = instructionViewListener;
    }

    public void setData(VaInstruction vaInstruction) {
        // Nothing is shown unless the instruction exists and has a non-empty title. Each
        // qualifying call appends another text view, so calling it twice stacks two content
        // blocks.
        if (vaInstruction != null && !TextUtils.isEmpty(vaInstruction.getTitle())) {
            headerText.setHtmlText(vaInstruction.getTitle());
            CustomTextView textView = new CustomTextView(mContext);
            textView.setHtmlText(vaInstruction.getContent(), true);
            // Only web URLs in the content become clickable links.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.primaryHeader));
            contentContainer.addView(textView);
        }
    }

    public void setData(RedeemOptionsGooglePlay gPlayRedemptionSteps) {
        if(gPlayRedemptionSteps!=null && !TextUtils.isEmpty(gPlayRedemptionSteps.getHeaderText())) {
            headerText.setHtmlText(gPlayRedemptionSteps.getHeaderText());
            AyoUtils.setViewMargins(subStepContainer, 0, 15, 18, 0);
            // The adapter is given whatever activity ActivityLifecycleTracker reports as current
            // at the moment setData runs.
            recyclerView.setAdapter(new ReferralInstructionAdapter(ActivityLifecycleTracker.getInstance().getCurrentActivity(), gPlayRedemptionSteps.getSteps(), 0, gPlayRedemptionSteps.isSteps(), true));
            recyclerView.setNestedScrollingEnabled(false);
            // Only the steps container is made visible here. Header clicks toggle
            // contentContainer, not this one.
            stepsContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true only if the content was visible and a collapse was started. A call on an
     * already hidden container does nothing and returns false.
     */
    public boolean collapseContent() {
        if (contentContainer.getVisibility() != GONE) {
            AnimationHelper.collapse(contentContainer);
            arrowImage.animate().rotation(90).start();
            return true;
        }
        return false;
    }

    public boolean isExpanded() {
        return contentContainer.getVisibility() != GONE;
    }

    public boolean toggleContent() {
        if (contentContainer.getVisibility() == GONE) {
            AnimationHelper.expand(contentContainer, null);
            // The arrow turns to -90 when open and to 90 when closed.
            arrowImage.animate().rotation(-90).start();
            return true;
        } else {
            AnimationHelper.collapse(contentContainer);
            arrowImage.animate().rotation(90).start();
            return false;
        }
    }

    public interface InstructionViewListener {
        void onInstructionViewExpanded(InstructionView instructionView);

        void onInstructionViewCollapsed(InstructionView instructionView);
    }
}
