/*
 * Shows promotions grouped by tag in a list, with a tag row for filtering, a banner that counts
 * new promotions, a save-amount banner built from stored branding data, and a chat-support entry
 * in the toolbar. Once the host activity is created, the toolbar and save-amount banner are filled
 * from AppPreferences, and PromotionController is asked to load promotions. Its callback takes the
 * tag-to-promotions map, fills the tag row, builds a PromotionAdapter over the map, and applies
 * any tag stored through setPendingTag. Tag clicks and selectTag both go to the adapter's
 * filterByTag, so the adapter must exist before either runs.
 */
package com.rentebex.view.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.promotion.PromotionController;
import com.rentebex.model.others.extradata.ModuleStatus;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.others.extradata.PromotionInfo;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.adapter.PromotionAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.scrollview.HorizontalPromotionTagView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionFragment extends Fragment implements View.OnClickListener {
    private CustomTextView toolbarTitle, chatSupportText;
    private Activity activity;
    private RecyclerView recyclerView;
    private AppBarLayout appBar;
    private RecyclerView.SmoothScroller smoothScroller;
    private PromotionAdapter adapter;
    private PromotionInfo promotionInfo;
    private RelativeLayout saveAmountLayout;
    private CustomTextView saveAmountMsg, newPromoText;
    private NetworkImageView saveAmountIcon;
    private HorizontalPromotionTagView promotionTags;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty and is replaced by the controller's map on each load and on each hidden-state
     * change.
     */
    private HashMap<String, ArrayList<Promotion>> promotionsByTag = new HashMap<>();
    private ProgressBar loadingSpinner;
    private LinearLayout newPromoLayout;

    /**
     * Set only when the user taps the new-promo banner and never reset here, so
     * updateNewPromoBanner stops showing the banner for the rest of this fragment's life.
     */
    private boolean newPromoDismissed;

    // Tag to select once the promotions have been loaded.
    private String pendingTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host must be a BaseActivity here, because any other Activity would fail the
            // cast.
            activity = ((BaseActivity) context);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views were already bound in onCreateView, so the data refresh can write into them.
        refreshData();
    }

    /**
     * Each helper only looks up views and wires listeners, storing them in fields that the later
     * data callbacks use.
     */
    private void bindViews(View view) {
        bindToolbarViews(view);
        bindPromotionTags(view);
        setupRecyclerView(view);
        bindNewPromoViews(view);
        bindSaveAmountViews(view);
    }

    private void bindNewPromoViews(View view) {
        newPromoLayout = view.findViewById(R.id.ll_new_promo_frag_promotion);
        newPromoText = view.findViewById(R.id.tv_new_promo_frag_promotion);
        newPromoText.setOnClickListener(this::onNewPromoClick);
    }

    private void onNewPromoClick(View v) {
        scrollToNewPromo();
    }

    /**
     * Takes the position of the first new promotion from the adapter, then marks the banner
     * dismissed. It slides the banner down 200 pixels over 600 ms, hides it when the animation
     * ends, and scrolls the list to that position.
     */
    private void scrollToNewPromo() {
        final int pos = adapter.getFirstNewIndex();
        newPromoDismissed = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(newPromoLayout, "translationY", 200);
        animator.setDuration(600);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newPromoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The one shared scroller is retargeted on each tap before it is started.
        smoothScroller.setTargetPosition(pos);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    private void bindToolbarViews(View view) {
        toolbarTitle = view.findViewById(R.id.ctv_title_toolbar_home_activity_fragments);
        chatSupportText = view.findViewById(R.id.tv_halo_chat_customer_support);
        view.findViewById(R.id.frml_chat_customer_support_home_fragments).setOnClickListener(this);
        appBar = (AppBarLayout) view.findViewById(R.id.tabanim_appbar);
    }

    private void bindPromotionTags(View view) {
        promotionTags = view.findViewById(R.id.rdg_promotion_tags);
        promotionTags.setPromotionTagClickedListener(this::onPromotionTagSelected);
    }

    /**
     * Filters first, then recounts the new-promo banner. The save-amount banner shows only for the
     * all tag (matched case-insensitively) and only when promotionInfo has text. promotionInfo is
     * set earlier by updateSaveAmountBanner.
     */
    private void onPromotionTagSelected(String tag) {
        adapter.filterByTag(tag);
        updateNewPromoBanner();
        if (tag.equalsIgnoreCase(AppController.getInstance().getString(R.string.referral_tag_all)) && !TextUtils.isEmpty(promotionInfo.getSaveAmountText()))
            saveAmountLayout.setVisibility(View.VISIBLE);
        else
            saveAmountLayout.setVisibility(View.GONE);
    }

    private void bindSaveAmountViews(View view) {
        saveAmountIcon = view.findViewById(R.id.promo_x_amount_hemat_icon);
        saveAmountMsg = view.findViewById(R.id.tv_promo_x_amount_hemat_msg);
        saveAmountLayout = view.findViewById(R.id.layout_x_amount_hemat);
    }

    private void setupRecyclerView(View view) {
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_promotion);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        // SNAP_TO_START puts the target item at the top edge of the list, not just far enough to
        // make it visible.
        smoothScroller = new LinearSmoothScroller(activity) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    private void refreshData() {
        // The toolbar and save-amount banner read stored extra data directly, while promotions
        // arrive through the controller callback.
        updateToolbar();
        requestPromotions();
        updateSaveAmountBanner();
    }

    public void requestPromotions() {
        PromotionController.getInstance().loadPromotions(this::onPromotionsLoaded);
    }

    /**
     * The adapter has to be built before updateNewPromoBanner and selectTag, which both call it.
     * The tag row has to be filled first, so selectTag has radio buttons to match.
     */
    private void onPromotionsLoaded() {
        promotionsByTag = PromotionController.getInstance().getPromotionsByTag();
        updateTagRow();
        createAdapter();
        updateVisibility();
        updateNewPromoBanner();
        selectTag(pendingTag);
    }

    private void updateNewPromoBanner() {
        // For example, a count of 3 is formatted into the new_promos string and the banner is
        // shown unless dismissed. A count of 0 hides the banner whether or not it was dismissed.
        int newPromoCount = adapter.countNewPromotions();
        if (newPromoCount > 0) {
            newPromoText.setText(String.format(getString(R.string.new_promos), newPromoCount));
            if (!newPromoDismissed)
                newPromoLayout.setVisibility(View.VISIBLE);
        } else {
            newPromoLayout.setVisibility(View.GONE);
        }
    }

    private void updateToolbar() {
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();
        toolbarTitle.setText(getResources().getString(R.string.promo_fragment_toolbar_title));
        // The chat label's visibility follows the module status flag for the chat feature.
        if (!moduleStatus.shouldEnableFreshChat())
            chatSupportText.setVisibility(View.GONE);
        else
            chatSupportText.setVisibility(View.VISIBLE);
    }

    public void updateSaveAmountBanner() {
        // Also refreshes promotionInfo, which the tag handler later checks.
        promotionInfo = AppPreferences.getBaseExtraData().getExtraData().getBranding().getPromotionInfo();
        if (!TextUtils.isEmpty(promotionInfo.getSaveAmountText())) {
            saveAmountLayout.setVisibility(View.VISIBLE);
            saveAmountMsg.setHtmlText(promotionInfo.getSaveAmountText());
            saveAmountIcon.setImageUrl(promotionInfo.getSaveAmountIconUrl());
        } else {
            saveAmountLayout.setVisibility(View.GONE);
        }
    }

    private void updateTagRow() {
        promotionTags.setVisibility(View.VISIBLE);
        promotionTags.setTags(PromotionController.getInstance().getTags());
    }

    private void createAdapter() {
        // A new adapter is built on each load and is given the localized all-tag label along with
        // the map. If the activity or map is null, any earlier adapter stays in place.
        if (activity != null && promotionsByTag != null) {
            adapter = new PromotionAdapter(activity, promotionsByTag, AppController.getInstance().getString(R.string.referral_tag_all));
            recyclerView.setAdapter(adapter);
        }
    }

    private void updateVisibility() {
        // With zero or one tag group, the tag row and list are hidden and the spinner is shown.
        // With two or more groups, the list and tags show and the spinner hides. A null map takes
        // the second branch.
        if (promotionsByTag != null && promotionsByTag.size() <= 1) {
            promotionTags.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            promotionTags.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    public void selectTag(String tag) {
        try {
            // Returns early before the view exists or for an empty tag, which leaves pendingTag
            // untouched for the next load.
            if (getView() == null || TextUtils.isEmpty(tag)) return;

            final int childCount = promotionTags.getRadioGroup().getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton radioButton = (RadioButton) promotionTags.getRadioGroup().getChildAt(i);
                // Labels are compared case-insensitively. The first match filters the list, checks
                // the button and clears the pending tag.
                if (radioButton.getText().toString().equalsIgnoreCase(tag)) {
                    adapter.filterByTag(tag);
                    radioButton.setChecked(true);
                    pendingTag = "";
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a child that is not a RadioButton failing the cast, is logged
            // and not rethrown.
            Crashlytics.logException(e);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Posting queues the expand and scroll behind work already waiting on the list's
            // thread. Nothing happens until an adapter is set.
            recyclerView.post(this::expandAndScrollToTop);
        }
    }

    private void expandAndScrollToTop() {
        appBar.setExpanded(true);
        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }

    /**
     * Only stores the tag. onPromotionsLoaded applies it on the next load.
     */
    public void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    @Override
    public void onClick(View v) {
        // Only the chat container is registered with this listener.
        if (v.getId() == R.id.frml_chat_customer_support_home_fragments)
            FreshchatSupport.getInstance().openChatScreen(true, getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs both when the fragment is hidden and when it is shown. It swaps in the controller's
        // read-marking map, redraws the list, hides the new-promo banner and reloads the
        // save-amount banner.
        if (adapter != null) {
            promotionsByTag = PromotionController.getInstance().getPromotionsMarkingRead();
            adapter.notifyDataSetChanged();
            newPromoLayout.setVisibility(View.GONE);
            updateSaveAmountBanner();
        }
    }
}
