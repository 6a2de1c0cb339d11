/*
 * Shows a program's FAQ list inside a bottom sheet that slides up over a dimmed screen, and
 * finishes the activity once the sheet is hidden. The program arrives as JSON in the launching
 * intent, keyed by the Program class name. Each FAQ entry becomes a ProgramQuestionsView in a
 * vertical container, and a shared listener tracks the one open question so that opening another
 * collapses it. The close icon, the outside area and back press only hide the sheet. The state
 * callback reacts to the hidden state by finishing, so all of these exits go through that
 * callback.
 */
package com.rentebex.view.activity.segmentation;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.listeners.ProgramQuestionsViewListener;
import com.rentebex.model.others.extradata.segmentation.FAQDatum;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.linearlayout.ProgramQuestionsView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.util.List;

public class ProgramQuestionActivity extends BaseActivity implements View.OnClickListener {

    private CoordinatorLayout container;
    private FrameLayout bottomSheetContainer;
    private LinearLayout questionContainer;
    private CustomTextView titleView;

    private List<FAQDatum> faqData = null;

    private BottomSheetBehavior<FrameLayout> behavior;
    private ProgramQuestionsViewListener expandListener;

    private Program program;
    /**
     * The question currently open, or null until the first expansion; after that it holds the most
     * recent different view reported as expanded.
     */
    private ProgramQuestionsView expandedView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait; from API 26 on, no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_program_question_list);
        initData();
        initView();
        // The state callback is attached last, after bindViews has already set the sheet to
        // hidden, so that initial hidden state cannot reach the branch that finishes the activity.
        setupBottomSheetCallback();
    }

    private void initData() {
        program = new Gson().fromJson(getIntent().getStringExtra(Program.class.getName()), Program.class);
    }

    private void initView() {
        setStatusBarColor();
        bindViews();
        setupQuestions();
    }

    private void setStatusBarColor() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent_80000000));
    }

    private void bindViews() {
        container = findViewById(R.id.container);
        bottomSheetContainer = findViewById(R.id.fml_promo_list_container);
        View outerView = findViewById(R.id.touch_outside);
        outerView.setOnClickListener(this);
        findViewById(R.id.iv_program_question_cancel).setOnClickListener(this);
        behavior = BottomSheetBehavior.from(bottomSheetContainer);
        // Peek at 55% of the screen height
        behavior.setPeekHeight(((DeviceUtils.getScreenHeight() / 100) * 55));
        // Starting hidden and switching to collapsed 300 ms later lets the sheet animate up to its
        // peek height instead of appearing in place.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 300);
    }

    private void setupQuestions() {

        titleView = findViewById(R.id.ctv_program_dialog_title);
        titleView.setText(program.getProgramName()+" FAQs");
        initExpandListener();
        questionContainer = findViewById(R.id.ll_program_question_container);
        questionContainer.removeAllViews();
        // A missing or empty FAQ list leaves the container empty and faqData null.
        if (program != null && program.getFAQData() != null && program.getFAQData().size() > 0) {
            faqData = program.getFAQData();
            for (FAQDatum datum : faqData) {
                // Every row gets the same listener, which is what lets one row's expansion
                // collapse another.
                ProgramQuestionsView questionsView = new ProgramQuestionsView(this, expandListener);
                questionsView.setUpData(datum);
                questionContainer.addView(questionsView);
            }
        }
    }

    private void setupBottomSheetCallback() {
        BottomSheetBehavior.from(bottomSheetContainer).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                switch (i) {
                    // Fully expanded: the sheet gets a plain white background and the status bar
                    // turns white.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            bottomSheetContainer.setBackgroundColor(ContextCompat.getColor(ProgramQuestionActivity.this, R.color.white_ffffff));
                        }
                        DeviceUtils.setStatusBarColor(ProgramQuestionActivity.this, ContextCompat.getColor(ProgramQuestionActivity.this, R.color.white));


                    }
                    break;
                    // Back at peek height: the rounded semi-gray background and the dim
                    // translucent status bar return.
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            bottomSheetContainer.setBackgroundResource(R.drawable.bg_top_rounded_corner_semi_gray);
                        }
                        DeviceUtils.setStatusBarColor(ProgramQuestionActivity.this, ContextCompat.getColor(ProgramQuestionActivity.this, R.color.transparent_80000000));
                    }
                    break;
                    // Reached from closeSheet or by dragging the sheet down; closeSheet runs again
                    // to clear the colours, then the activity ends.
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        closeSheet();
                        finish();
                    }
                    break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
    }

    // Keeps only one question expanded at a time
    private void initExpandListener() {
        expandListener = new ProgramQuestionsViewListener() {
            @Override
            public void onViewExpanded(ProgramQuestionsView view) {
                // Trace: expanding A stores A; expanding B then collapses A and stores B;
                // expanding B again changes nothing.
                if (expandedView == null) {
                    expandedView = view;
                }
                if (expandedView != view && view != null) {
                    expandedView.collapse();
                    expandedView = view;
                }
            }

            @Override
            public void onViewCollapsed(ProgramQuestionsView view) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both the cancel icon and the touch-outside area only hide the sheet; the activity
        // finishes in the hidden-state callback.
        switch (v.getId()) {
            case R.id.iv_program_question_cancel:
            case R.id.touch_outside: {
                closeSheet();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back press hides the sheet with its animation and the callback
        // then finishes the activity.
        closeSheet();
    }

    private void closeSheet() {
        // The dim colours are cleared first so the screen behind shows through while the sheet
        // slides away.
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
