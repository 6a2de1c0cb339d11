/*
 * Builds one expandable payment-method card: a header row with logo, title and arrow, above a
 * collapsible container that holds a RecyclerView of instruction steps. The listener constructor
 * inflates the layout and wires the views through initView, setUpData fills them from a Section,
 * and clicks on the header or arrow switch between collapse and expand. The expanded flag and
 * arrowRotation are shared by setUpData, collapse and expand, and each of them flips arrowRotation
 * between 0 and 180. When an expand animation ends, the listener is told which card opened.
 */
package com.rentebex.view.widgets.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.instructions.ModelMapper;
import com.rentebex.listeners.DynamicPaymentViewListener;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.ClipboardAndTextUtils;
import com.rentebex.view.adapter.ReferralInstructionAdapter;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

public class DynamicPaymentView extends LinearLayout implements View.OnClickListener {

    private boolean expanded = false;
    /**
     * Target angle for the arrow animation. Flipping it between 0 and 180 lets each state change
     * rotate the arrow the other way.
     */
    private int arrowRotation = 180;
    private Context mContext;
    private LinearLayout rootView;
    private CustomTextView headerText;
    private ImageView arrowIcon;
    private NetworkImageView logoImage;
    private DynamicPaymentViewListener listener;
    private LinearLayoutManager layoutManager;
    private RelativeLayout subStepContainer;
    private RecyclerView recyclerView;

    /**
     * Only this constructor inflates the layout and looks up the child views. The two attribute
     * constructors just store the context, so they leave the view fields null.
     */
    public DynamicPaymentView(Context context, DynamicPaymentViewListener listener) {
        this(context, (AttributeSet) null);
        // Inflating with attachToRoot false and adding the root afterwards makes the inflated
        // LinearLayout a single child of this view.
        rootView   = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_payment_view, this, false);
        this.listener = listener;
        initView();
        addView(rootView);
    }

    public DynamicPaymentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicPaymentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The header container and the arrow share this handler, so tapping either one toggles the
     * card.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.header_dynamic_payment_container:
            case R.id.iv_arrow_dynamic_payment:
                if(expanded){
                    collapse();
                }else {
                    expand();
                    // Runs after expand starts, so the adapter rebinds its rows while the
                    // container is visible. getAdapter() is only non-null once setUpData has run.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            default:
                break;
        }
    }

    private void initView() {
        arrowIcon = rootView.findViewById(R.id.iv_arrow_dynamic_payment);
        subStepContainer = rootView.findViewById(R.id.rl_substep_container);
        logoImage = rootView.findViewById(R.id.iv_image_dynamic_payment);
        headerText = rootView.findViewById(R.id.tv_header_dynamic_payment);
        rootView.findViewById(R.id.header_dynamic_payment_container).setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rcv_steps);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        arrowIcon.setOnClickListener(this);
    }

    public void setUpData(Section paymentData, int stepNumber, Activity activity){
        // Starting from the initial 180, this sets 0 and points the arrow there. The collapse()
        // call at the end flips it back to 180.
        arrowRotation = ( arrowRotation == 0 ) ? 180 : 0;
        arrowIcon.animate().rotation(arrowRotation).start();
        expanded = true;
        logoImage.loadWithPlaceholder(paymentData.getLogoImage(), R.mipmap.promotion);
        // The name is lowercased first, so capitalizeWords sees uniform case. For example, "BANK
        // TRANSFER" becomes "bank transfer" before it is capitalized.
        headerText.setHtmlText(ClipboardAndTextUtils.capitalizeWords(paymentData.getName().toLowerCase()));
        // The adapter receives a deep copy of the steps, so it does not hold the Section's own
        // step list.
        recyclerView.setAdapter(new ReferralInstructionAdapter(activity,
                 ModelMapper.deepCopySteps(paymentData.getInstructions().getSteps()), R.drawable.bg_circle_border_gray,
                paymentData.getInstructions().getIsSteps(), false));
        recyclerView.setNestedScrollingEnabled(false);
        // Every card therefore ends setUpData collapsed, with expanded false when the container
        // was visible.
        collapse();
    }

    public void collapse(){
        // The flip happens before the visibility check, so arrowRotation changes even when the
        // container is already gone.
        arrowRotation = (arrowRotation == 0) ? 180 : 0;
        if(subStepContainer.getVisibility()!=GONE){
            AnimationHelper.collapse(subStepContainer);
            arrowIcon.animate().rotation(arrowRotation).start();
            expanded = false;
        }
    }

    public void expand(){
        if(subStepContainer.getVisibility()==GONE) {
            arrowRotation = (arrowRotation == 0) ? 180 : 0;
            // The listener fires in onAnimationEnd rather than at once, so the caller gets the
            // callback only after the container has reached its expanded size.
            AnimationHelper.expand(subStepContainer, new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(listener != null){
                        listener.onViewExpanded(DynamicPaymentView.this);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            arrowIcon.animate().rotation(arrowRotation).start();
            expanded = true;
        } else{
            arrowRotation = (arrowRotation == 0) ? 180 : 0;
            AnimationHelper.collapse(subStepContainer);
            arrowIcon.animate().rotation(arrowRotation).start();
        }
    }
}
