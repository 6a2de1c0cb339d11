/*
 * Shows one FAQ entry as a question header with a collapsible answer. Tapping the arrow or the
 * header switches between expand and collapse, and an optional listener is told when an expand
 * animation finishes. rotationAngle flips between 0 and 180 on each step and drives the arrow
 * animation, while expanded records the answer's state.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.listeners.ProgramQuestionsViewListener;
import com.rentebex.model.others.extradata.segmentation.FAQDatum;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.view.widgets.textview.CustomTextView;

public class ProgramQuestionsView extends LinearLayout implements View.OnClickListener {
    private ImageView arrowView;
    private RelativeLayout answerContainer;
    private CustomTextView headerView;
    private CustomTextView answerView;
    private boolean expanded = false;
    private int rotationAngle = 180;
    private LinearLayout rootView;
    private Context mContext;
    private ProgramQuestionsViewListener expandListener;

    public ProgramQuestionsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does not inflate the layout, so the child views stay null; only the listener constructor
     * below builds the content.
     */
    public ProgramQuestionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public ProgramQuestionsView(Context context, ProgramQuestionsViewListener expandListener) {
        this(context, null, 0);
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.program_question_view, this, false);
        this.expandListener = expandListener;
        initView();
        addView(rootView);
    }

    private void initView() {
        arrowView = rootView.findViewById(R.id.iv_arrow_program_question);
        answerContainer = rootView.findViewById(R.id.rl_program_answer_child);
        headerView = rootView.findViewById(R.id.ctv_header_program_question);
        answerView = rootView.findViewById(R.id.ctv_child_program_answer);
        // The arrow and the header share this view as listener and go through the same branch.
        arrowView.setOnClickListener(this);
        rootView.findViewById(R.id.rl_program_question_header).setOnClickListener(this);

    }

    /**
     * Starts from the expanded pose (angle 180 to 0, expanded true); collapse then flips the angle
     * back to 180 and hides the answer, so every entry begins collapsed.
     */
    public void setUpData(FAQDatum faq) {
        rotationAngle = rotationAngle == 0 ? 180 : 0;
        arrowView.animate().rotation(rotationAngle).start();
        expanded = true;
        headerView.setText(faq.getTitle());
        answerView.setText(faq.getDescription());
        collapse();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow_program_question:
            case R.id.rl_program_question_header:
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
                break;
        }
    }

    public void collapse() {
        // The angle flips even when the answer is already GONE, but the arrow is animated and
        // expanded cleared only when a collapse actually runs.
        rotationAngle = rotationAngle == 0 ? 180 : 0;
        if (answerContainer.getVisibility() != GONE) {
            AnimationHelper.collapse(answerContainer);
            arrowView.animate().rotation(rotationAngle).start();
            expanded = false;
        }
    }

    public void expand() {
        // Expands only from GONE; otherwise it collapses instead, flipping and animating the arrow
        // but leaving expanded unchanged.
        if (answerContainer.getVisibility() == GONE) {
            rotationAngle = rotationAngle == 0 ? 180 : 0;
            AnimationHelper.expand(answerContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fires when the expand animation ends, not when it starts.
                    if (expandListener != null) {
                        expandListener.onViewExpanded(ProgramQuestionsView.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            arrowView.animate().rotation(rotationAngle).start();
            expanded = true;
        } else {
            rotationAngle = rotationAngle == 0 ? 180 : 0;
            AnimationHelper.collapse(answerContainer);
            arrowView.animate().rotation(rotationAngle).start();
        }
    }
}
