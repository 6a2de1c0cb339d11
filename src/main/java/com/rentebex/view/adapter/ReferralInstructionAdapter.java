/*
 * Renders instruction steps in a RecyclerView where each outer list entry is one step holding
 * sub-steps, and a null entry stands for a header row. bindSteps inflates one view per sub-step
 * and shows text, an image or a button according to the sub-step's meta type. Button sub-steps
 * hand their URI to DeepLinkHandler. The first constructor numbers steps from one and sets the
 * icon, icon style and padding options. The second supplies header text with its styling meta and
 * numbers steps by raw position.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.model.metainfo.MetaInfo;
import com.rentebex.model.referral.refferalinstruction.ReferralInstructionStep;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;

/**
 * This adapter is designed to show the step and their sub steps in a vertical list
 */

public class ReferralInstructionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * Each inner list holds one row's sub-steps. A null inner list marks a header row, which
     * getItemViewType maps to type 1.
     */
    private ArrayList<ArrayList<ReferralInstructionStep>> steps = new ArrayList<>();
    private MetaInfo headerMeta;
    /**
     * When false, the step number is the raw position, so with a header at position 0 the first
     * step reads 1.
     */
    private boolean numbered;
    /**
     * Any value above zero gives the step's image container a gray circle border. Only the first
     * constructor sets it; otherwise it stays 0.
     */
    private int iconStyle;
    private boolean showIcon = true;
    private boolean applyPadding = false;
    private String headerText;


    public ReferralInstructionAdapter(Activity activity, ArrayList<ArrayList<ReferralInstructionStep>> steps, int iconStyle, boolean showIcon, boolean applyPadding) {
        mActivity = activity;
        this.steps = steps;
        // Only this constructor sets numbering; the header constructor leaves it false.
        numbered = true;
        this.iconStyle = iconStyle;
        this.showIcon = showIcon;
        this.applyPadding = applyPadding;
    }

    /**
     * Use this constructor when steps contains a null entry: bindHeader reads both headerText and
     * headerMeta without null checks, so both must be set.
     */
    public ReferralInstructionAdapter(Activity activity, ArrayList<ArrayList<ReferralInstructionStep>> steps, MetaInfo headerMeta, String headerText) {
        mActivity = activity;
        this.steps = steps;
        this.headerMeta = headerMeta;
        this.headerText = headerText;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.layout_instruction_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case 0:
            default: {
                View view = inflater.inflate(R.layout.layout_step_view_referral_instruction, parent, false);
                return new StepViewHolder(view);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: steps [null, a, b] give types 1, 0, 0, that is, a header followed by two step
        // rows.
        if (steps.get(position) != null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof StepViewHolder) {
            StepViewHolder stepViewHolder = (StepViewHolder) holder;
            bindSteps(position, stepViewHolder);
            // With numbering on, positions 0, 1 and 2 show 1, 2 and 3. With it off, [null, a, b]
            // shows 1 and 2 on the two step rows.
            stepViewHolder.getStepNumberView().setText(String.valueOf(numbered ? position + 1 : position));
            // Only the last row hides the line that connects a step to the next one.
            if (position == steps.size() - 1) {
                stepViewHolder.getVerticalLine().setVisibility(View.GONE);
            }
            if (iconStyle > 0) {
                stepViewHolder.getUserImageContainer().setBackgroundResource(R.drawable.bg_circle_border_gray);
            }
            if (applyPadding) {
                // Adds a bottom margin of 20 to the sub-step container through AyoUtils.
                AyoUtils.setViewMargins(stepViewHolder.getSubstepContainer(), 0, 0, 0, 20);
            }
            stepViewHolder.getIconContainer().setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // A trailing newline is appended to the header text before it is shown.
        String headerTextWithNewLine = new String(headerText) + "\n";
        holder.getInstructionTextView().setText(headerTextWithNewLine);
        // Style names are compared ignoring case. bold and medium select the matching Roboto
        // typeface, and any other value keeps the layout's font.
        if (headerMeta.getTypeStyle().equalsIgnoreCase("bold")) {
            holder.getInstructionTextView().setTypeface(FontManager.robotoBold);
        }
        if (headerMeta.getTypeStyle().equalsIgnoreCase("medium")) {
            holder.getInstructionTextView().setTypeface(FontManager.robotoMedium);
        }
        if (headerMeta.getFontSize() > 0) {
            // The font size is turned into a float through its string form and applied in sp. A
            // zero or negative size keeps the layout's size.
            holder.getInstructionTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(String.valueOf(headerMeta.getFontSize())));
        }
        // Copiable 1 only makes the text selectable. Copiable 2 also sets copy-on-click on the
        // header text itself, using its current text with the newline included.
        if (headerMeta.getIsCopiable() == 1 || headerMeta.getIsCopiable() == 2) {
            if (headerMeta.getIsCopiable() == 1) {
                holder.getInstructionTextView().setTextIsSelectable(true);
            }
            if (headerMeta.getIsCopiable() == 2) {
                holder.getInstructionTextView().setTextIsSelectable(true);
                holder.getInstructionTextView().setVisibility(View.VISIBLE);
                AyoUtils.setCopyOnClick(holder.getInstructionTextView(), holder.getInstructionTextView().getText().toString(), false);
            }
        }
    }

    private void bindSteps(int position, StepViewHolder viewHolder) {
        // A recycled holder still holds the previous row's sub-step views, so they are cleared
        // before this row's sub-steps are added.
        viewHolder.getSubstepContainer().removeAllViews();
        for (ReferralInstructionStep step : steps.get(position)) {
            // Inflated with a null parent, so layout attributes on the sub-step root are not
            // applied, and addView below gives it the container's default params.
            View stepView = LayoutInflater.from(mActivity).inflate(R.layout.layout_substep_referral_instruction, null);
            CustomTextView textView = (CustomTextView) stepView.findViewById(R.id.ctv_substep_referral_instruction);
            CustomTextView copyTextView = (CustomTextView) stepView.findViewById(R.id.ctv_copy_text);
            NetworkImageView imageView = (NetworkImageView) stepView.findViewById(R.id.iv_sub_step);
            LinearLayout textContainer = (LinearLayout) stepView.findViewById(R.id.ll_sub_step_text_container);
            LinearLayout imageContainer = (LinearLayout) stepView.findViewById(R.id.ll_sub_step_image_container);
            LinearLayout buttonContainer = (LinearLayout) stepView.findViewById(R.id.ll_sub_step_btn_container);
            Button actionButton = (Button) stepView.findViewById(R.id.btn_referral_instruction_substep);
            // The text and html meta types share one path: the text is rendered as HTML and only
            // the text container is shown. A sub-step whose meta is null matches none of the
            // branches and keeps the layout's default visibility.
            if (step.getMeta() != null && (step.getMeta().getType().equalsIgnoreCase("text") || step.getMeta().getType().equalsIgnoreCase("html"))) {
                imageContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                textContainer.setVisibility(View.VISIBLE);
                textView.setHtmlText(step.getText(), true);
                if (step.getMeta().getTypeStyle() != null && step.getMeta().getTypeStyle().equalsIgnoreCase("bold")) {
                    textView.setTypeface(FontManager.robotoBold);
                }
                if (step.getMeta().getFontSize() > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(String.valueOf(step.getMeta().getFontSize())));
                }
                if (step.getMeta().getIsCopiable() == 1 || step.getMeta().getIsCopiable() == 2) {
                    if (step.getMeta().getIsCopiable() == 1) {
                        textView.setTextIsSelectable(true);
                    }
                    // Copiable 2 shows a separate copy view bound to the text as rendered at this
                    // moment.
                    if (step.getMeta().getIsCopiable() == 2) {
                        textView.setTextIsSelectable(true);
                        copyTextView.setVisibility(View.VISIBLE);
                        AyoUtils.setCopyOnClick(copyTextView, textView.getText().toString(), false);
                    }
                }
            }
            if (step.getMeta() != null && step.getMeta().getType().equalsIgnoreCase("image")) {
                textContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                imageView.setPlaceholder(0);
                // The image URL comes from the meta, not from the step's text.
                imageView.load(step.getMeta().getImageURL());
            }
            if (step.getMeta() != null && step.getMeta().getType().equalsIgnoreCase("button")) {
                textContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                actionButton.setText(step.getText());
                // The click reads the URI from the step's meta when it happens and passes it to
                // openUri.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUri(step.getMeta().getUri());
                    }
                });
            }
            viewHolder.getSubstepContainer().addView(stepView);
        }
    }

    /**
     * A null or empty URI is ignored. Otherwise the string becomes a VIEW intent that goes to
     * DeepLinkHandler rather than being started here, so where it leads depends on that handler.
     */
    private void openUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString).buildUpon().build());
        DeepLinkHandler.getInstance().handleUri(intent);
        return;
    }

    /**
     * Holds the views of one step row: the number, the connecting line, the icon container and the
     * container that bindSteps fills.
     */
    private static class StepViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout substepContainer;
        private View verticalLine;
        private CustomTextView stepNumberView;
        private RelativeLayout userImageContainer;
        private ImageView stepIconView;
        private RelativeLayout iconContainer;

        private StepViewHolder(View itemView) {
            super(itemView);
            userImageContainer = itemView.findViewById(R.id.rl_referral_user_image_container);
            substepContainer = itemView.findViewById(R.id.ll_substep_container_referral_instruction);
            verticalLine = itemView.findViewById(R.id.view_verticle_line_step_view);
            stepNumberView = itemView.findViewById(R.id.ctv_step_number);
            stepIconView = itemView.findViewById(R.id.step_icon_step_view);
            iconContainer = itemView.findViewById(R.id.step_view_icon_container);
        }

        public LinearLayout getSubstepContainer() {
            return substepContainer;
        }

        public RelativeLayout getUserImageContainer() {
            return userImageContainer;
        }

        public View getVerticalLine() {
            return verticalLine;
        }

        public CustomTextView getStepNumberView() {
            return stepNumberView;
        }

        public RelativeLayout getIconContainer() {
            return iconContainer;
        }
    }

    /**
     * Holder for the header row; only its instruction text view is exposed.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView instructionTextView;
        private ImageView headerIconView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            instructionTextView = itemView.findViewById(R.id.ctv_instruction_text);
            headerIconView = itemView.findViewById(R.id.step_icon_step_view);
        }

        public CustomTextView getInstructionTextView() {
            return instructionTextView;
        }
    }
}
