/*
 * Shows the billers of one recharge category, read from the fragment arguments, and reports the
 * tapped biller to the host activity, which must implement OnSelectBillerListener. onCreateView
 * binds the views and then fills the list in one of two ways. Untagged categories are filled
 * straight from the category's recharge data. Tagged categories load through
 * CategoryFilterController, and a tag strip in the host activity then re-filters the list. A "see
 * more" button slides in once when the content overflows and slides out on scroll, click, search
 * or refiltering. The flags billerSelected, seeMoreClicked and keyboardVisible are shared by these
 * listeners to decide when the button may show. For the EDUKASI category a search bar filters the
 * adapter and shows a not-found panel when nothing matches.
 */
package com.rentebex.view.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.CategoryFilterController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.scrollview.HorizontalCategoryFilterTagView;
import com.rentebex.view.widgets.scrollview.ObservableScrollView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the adapter's populate listener, which hides the spinner, and as its item selection
 * listener, which forwards the biller to the host.
 */
public class SelectBillerFragment extends Fragment implements SelectionAdapter.PopulateListener, SelectionAdapter.ItemSelectedListener {
    private ObservableScrollView billerScrollView;
    private RecyclerView billerRecyclerView;
    private HorizontalCategoryFilterTagView categoryFilterTagView;
    private SelectionAdapter billerAdapter;
    private String headerMessage;
    private RechargeCategory rechargeCategory;
    private OnSelectBillerListener selectBillerListener;
    private LinearLayout scrollContentContainer;
    private RelativeLayout containerLayout;
    private EditText searchEditText;
    private Button seeMoreButton;
    /**
     * Set true either when see-more is first shown or when an item is tapped. Once true,
     * showSeeMoreOnce does nothing, and later filter or search changes slide the button out.
     */
    private boolean billerSelected;
    /**
     * Set after a button tap, the first scroll that passes its check, or a search edit made while
     * billerSelected is true. It stops the keyboard listener from bringing the button back.
     */
    private boolean seeMoreClicked;
    /**
     * Holds the keyboard state from the previous layout pass, so the button is restored only on
     * the change from open to closed.
     */
    private boolean keyboardVisible;
    private ImageView closeSearchIcon;
    private RelativeLayout trustContainer;
    private LinearLayout noBillerFoundContainer;
    private CustomTextView trustMessage;
    private NetworkImageView trustIcon;
    private CustomTextView messageText;
    private RelativeLayout searchContainer;
    private ImageView noProductImage;
    private CustomTextView noBillerPrimaryText;
    private CustomTextView noBillerSecondaryText;
    /**
     * Maps each filter tag to its billers. It stays empty until the controller's map replaces it
     * in onBillersLoaded.
     */
    private HashMap<String, ArrayList<Biller>> billersByTag = new HashMap<>();
    private AyoCategory categoryData;
    private boolean whiteBackground;
    private String titleMessage;
    private ProgressBar loadingSpinner;

    public interface OnSelectBillerListener {
        void onItemBillerSelected(Biller itemBiller);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that rechargeCategory and categoryData are set before any
        // onCreateView step reads them.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_select_biller, container, false);
        // Must run before populateBillers, which sets the adapter on the RecyclerView and writes
        // to messageText and containerLayout.
        bindViews(parentView);
        bindNoBillerViews(parentView);
        setupSearchBar(parentView);
        setupKeyboardListener(parentView);
        populateBillers();
        bindTrustBanner();
        setupAutoSlideOnLayout();
        setupClickListeners();
        // Depends on setupSearchBar having already found searchContainer.
        setupSearchVisibility();
        bindNotFoundState();
        return parentView;
    }

    private void setupKeyboardListener(final View parentView) {
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                // Height of the window area hidden below the visible frame. For example, with a
                // screen of 2000 and a visible bottom of 1200 the result is 800, which exceeds 300
                // and counts as open; a bottom of 1900 gives 100 and counts as closed.
                double keypadHeight = screenHeight - r.bottom;
                // More than 15% of the screen hidden is taken as the soft keyboard being open
                if (keypadHeight > screenHeight * 0.15) {
                    keyboardVisible = true;
                    seeMoreButton.setVisibility(View.GONE);
                } else {
                    // Restores the button only when the previous pass saw the keyboard open and
                    // the button was never dismissed.
                    if (!seeMoreClicked && keyboardVisible)
                        seeMoreButton.setVisibility(View.VISIBLE);
                    keyboardVisible = false;
                }
            }
        });
    }

    private void setupCategoryFilter() {
        // The tag view belongs to the host activity's layout, so this cast requires a
        // RechargeCategoryActivity. It is reached only from the tagged loading callback.
        categoryFilterTagView = ((RechargeCategoryActivity) getActivity()).findViewById(R.id.rdg_category_filter_tags);
        // The strip is shown only with two or more tags, since a single tag offers no choice.
        categoryFilterTagView.setVisibility(CategoryFilterController.getInstance().getFilterTags().size() > 1 ? View.VISIBLE : View.GONE);
        categoryFilterTagView.setTags(CategoryFilterController.getInstance().getFilterTags());
        categoryFilterTagView.setCategoryFilterTagClickedListener(this::onCategoryFilterSelected);
    }

    private void onCategoryFilterSelected(String selectedFilter) {
        filterBillers(selectedFilter);
        // Reports the chosen tag to analytics together with the category's CleverTap name and
        // code, after the list has been rebuilt.
        CleverTapManager.getInstance().trackCategoryTagSelected(selectedFilter, rechargeCategory.getCleverTapName(), rechargeCategory.getCode());
    }

    private void bindTrustBanner() {
        if (TextUtils.isEmpty(categoryData.getTrustText()))
            trustContainer.setVisibility(View.GONE);
        else {
            trustContainer.setVisibility(View.VISIBLE);
            trustMessage.setHtmlText(categoryData.getTrustText());
            // The second check also hides the icon when its URL holds only whitespace, which
            // isEmpty alone lets through.
            if (TextUtils.isEmpty(categoryData.getTrustIcon()) || categoryData.getTrustIcon().trim().length() == 0)
                trustIcon.setVisibility(View.GONE);
            else
                trustIcon.load(categoryData.getTrustIcon());
        }
    }

    private void scrollToBottom() {
        int height = billerScrollView.getHeight();
        // The scroll target is the scroll view's own visible height, not the content height,
        // animated over 1000 ms.
        AnimationHelper.animateScrollTo(billerScrollView, 1000, height);
    }

    private void setupClickListeners() {
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDown(seeMoreButton);
                scrollToBottom();
                seeMoreClicked = true;
            }
        });
        billerScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Runs only once in effect, because the flag set here makes every later scroll
                // event skip the block.
                if (x < oldy && !seeMoreClicked) {
                    seeMoreClicked = true;
                    slideDown(seeMoreButton);
                }
            }
        });
    }

    private void bindNotFoundState() {
        // Only EDUKASI replaces the not-found texts and image; every other category keeps the
        // layout's defaults.
        switch (rechargeCategory) {
            case EDUKASI:
                noBillerPrimaryText
                    .setText(getActivity().getResources().getString(
                        R.string.search_university_institute_not_found_primary_text));
                noBillerSecondaryText
                    .setText(getActivity().getResources().getString(
                        R.string.search_university_institute_not_found_secondary_text));
                // Passing 0 removes the view's background, so only the institute drawable is
                // shown.
                noProductImage.setBackgroundResource(0);
                noProductImage.setImageResource(R.drawable.svg_no_institute_found);
                break;
            default:
                break;
        }
    }

    private void setupSearchVisibility() {
        switch (rechargeCategory) {
            case EDUKASI:
                searchContainer.setVisibility(View.VISIBLE);
                // The watcher is added only here, so for other categories text in the search field
                // never filters the adapter.
                addSearchTextWatcher();
                break;
            default:
                break;
        }
    }

    private void setupAutoSlideOnLayout() {
        billerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // True when the content extends past the visible bottom. With content 1500,
                // scrollY 0 and height 1000, the check is 1500 > 1000 and a show is posted. This
                // listener runs on every layout pass and is never removed, so repeated posts
                // depend on showSeeMoreOnce ignoring all calls after the first.
                if (scrollContentContainer.getMeasuredHeight() > billerScrollView.getScrollY() + billerScrollView.getHeight()) {
                    billerScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSeeMoreOnce(seeMoreButton);
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity toolbar title from the "title" argument on every resume, but only when
        // hosted by RechargeCategoryActivity.
        if (getActivity() != null && getActivity() instanceof RechargeCategoryActivity)
            ((RechargeCategoryActivity) getActivity()).getToolbarView().setToolbarTitle(titleMessage);
    }

    private void readArguments() {
        rechargeCategory = (RechargeCategory) getArguments().getSerializable("recharge_category");
        headerMessage = getArguments().getString("header_message");
        titleMessage = getArguments().getString("title");
        // Defaults to false when the argument is absent, leaving the layout's background
        // unchanged.
        whiteBackground = getArguments().getBoolean("shouldSetBgColorToWhite", false);
        categoryData = rechargeCategory.getCategoryData();
    }

    private void bindViews(View parentView) {
        setupRecyclerView(parentView);
        containerLayout = (RelativeLayout) parentView.findViewById(R.id.rl_select_biller_container);
        messageText = (CustomTextView) parentView.findViewById(R.id.tv_message_select_biller);
        billerScrollView = (ObservableScrollView) parentView.findViewById(R.id.scroll_view_select_biller);
        trustIcon = (NetworkImageView) parentView.findViewById(R.id.icon_build_trust);
        trustContainer = (RelativeLayout) parentView.findViewById(R.id.build_trust_container);
        trustMessage = (CustomTextView) parentView.findViewById(R.id.tv_build_trust_message);
        scrollContentContainer = (LinearLayout) parentView.findViewById(R.id.ll_scv_container_select_biller_fragment);
        searchEditText = (EditText) parentView.findViewById(R.id.edt_search_biller_select_biller_fragment);
        seeMoreButton = (Button) parentView.findViewById(R.id.btn_see_more_select_biller_fragment);
        seeMoreButton.setTypeface(FontManager.robotoMedium);
        searchEditText.setTypeface(FontManager.robotoRegular);
        loadingSpinner = (ProgressBar) parentView.findViewById(R.id.loading_spinner);
    }

    private void setupRecyclerView(View parentView) {
        billerRecyclerView = (RecyclerView) parentView.findViewById(R.id.item_selector_select_biller);
        // Disabling nested scrolling leaves scrolling to the enclosing ObservableScrollView, whose
        // scroll events drive the see-more logic.
        billerRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getActivity());
        itemLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        billerRecyclerView.setLayoutManager(itemLayoutManager);
    }

    private void bindNoBillerViews(View parentView) {
        noBillerFoundContainer = (LinearLayout) parentView.findViewById(R.id.no_biller_found_container);
        noProductImage = (ImageView) parentView.findViewById(R.id.no_product_sad_bunny);
        noBillerPrimaryText = (CustomTextView) parentView.findViewById(R.id.ctv_no_biller_found_primary_text);
        noBillerSecondaryText = (CustomTextView) parentView.findViewById(R.id.ctv_no_biller_found_secondary_text);
    }

    private void setupSearchBar(final View parentView) {
        searchContainer = parentView.findViewById(R.id.rl_seach_biller_container_select_biller_fragment);
        closeSearchIcon = parentView.findViewById(R.id.iv_close_search);
        closeSearchIcon.setOnClickListener(this::clearSearch);
    }

    private void clearSearch(View v) {
        searchEditText.setText("");
    }

    private void populateBillers() {
        // Tagged categories take the asynchronous controller path, which builds the adapter later
        // in filterBillers. Untagged ones build it here.
        if (categoryData.isHasTag()) {
            loadBillersByTag();
        } else {
            // Here both PROPERTY and EDUKASI use OPERATOR_3, while filterBillers uses it only for
            // EDUKASI. The data reaches the adapter as a JSON string, and this constructor
            // receives the fragment once rather than twice.
            billerAdapter = new SelectionAdapter(rechargeCategory == RechargeCategory.PROPERTY
                                                     || rechargeCategory == RechargeCategory.EDUKASI ? SelectionType.OPERATOR_3 : SelectionType.OPERATOR_2, new Gson().toJson(categoryData
                .getRechargeData()), this);
            billerRecyclerView.setAdapter(billerAdapter);
            if (TextUtils.isEmpty(headerMessage)) {
                messageText.setVisibility(View.GONE);
            }
            else {
                messageText.setText(headerMessage);
            }
            // An empty list overrides the header text with the empty_data string and makes the
            // message visible even if the header had hidden it.
            if (billerAdapter.getItemCount() == 0) {
                messageText.setText(getString(R.string.empty_data));
                messageText.setVisibility(View.VISIBLE);
            }
            if (whiteBackground) {
                containerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_ffffff));
            }

        }
    }

    private void loadBillersByTag() {
        // The controller calls onBillersLoaded once the category's tag map is ready.
        CategoryFilterController.getInstance().prepare(() -> onBillersLoaded(), categoryData);
    }

    private void onBillersLoaded() {
        billersByTag = CategoryFilterController.getInstance().getTagMap();
        setupCategoryFilter();
        // The first view uses the tag whose key is the referral_tag_all string, so the map must
        // contain that key for the initial list to have data.
        filterBillers(AppController.getInstance().getResources().getString(R.string.referral_tag_all));
    }

    private void filterBillers(String selectedFilter) {
        // Clears the search before the adapter is swapped. For EDUKASI this fires afterTextChanged
        // against the adapter that is about to be replaced.
        searchEditText.setText("");
        // The spinner stays visible until the new adapter calls onDataPopulateFinished.
        loadingSpinner.setVisibility(View.VISIBLE);
        // The fragment is passed twice, once for each listener interface it implements. The
        // billers for the chosen tag are serialised to JSON for the adapter.
        billerAdapter = new SelectionAdapter(rechargeCategory == RechargeCategory.EDUKASI ? SelectionType.OPERATOR_3 : SelectionType.OPERATOR_2, new Gson().toJson(billersByTag
            .get(selectedFilter)), this, this);
        billerRecyclerView.setAdapter(billerAdapter);
        if (TextUtils.isEmpty(headerMessage)) {
            messageText.setVisibility(View.GONE);
        }
        else {
            messageText.setText(headerMessage);
        }
        if (billerAdapter.getItemCount() == 0) {
            messageText.setText(getString(R.string.empty_data));
            messageText.setVisibility(View.VISIBLE);
        }
        if (whiteBackground) {
            containerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_ffffff));
        }
        // After see-more has been shown or an item tapped, each tag change slides the button out.
        if(billerSelected) {
            slideDown(seeMoreButton);
        }
    }

    @Override
    public void onItemSelected(Object itemSelected, int position) {
        // The listener is non-null only between onAttach and onDetach, so selection relies on the
        // fragment being attached.
        selectBillerListener.onItemBillerSelected((Biller) itemSelected);
        billerSelected = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a message naming the host when it does not implement the callback.
            selectBillerListener = (OnSelectBillerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSelectBillerListener");
        }
    }

    @Override
    public void onDetach() {
        // Releases the reference to the activity so nothing is delivered after detach.
        selectBillerListener = null;
        super.onDetach();
    }

    @Override
    public void onDataPopulateFinished() {
        loadingSpinner.setVisibility(View.GONE);
    }

    private void showSeeMoreOnce(final View view) {
        if (!billerSelected) {
            // The flag is set before the animation starts, so the delayed posts from later layout
            // passes cannot show the button a second time.
            billerSelected = true;
            view.setVisibility(View.VISIBLE);
            // Both calls target translationY on the same animator. The button ends at translation
            // 0, its laid-out position, over 400 ms.
            view.animate().translationY(80f).start();
            view.animate().translationY(0f).setDuration(400).start();
        }
    }

    private void slideDown(View view) {
        // The button finishes 80 px below its laid-out position over 400 ms.
        view.animate().translationY(-50f).start();
        view.animate().translationY(80f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding with GONE at the end frees the button's space in the layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    private void addSearchTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (billerAdapter != null) {
                    // A true result from filterItems hides the not-found panel; false shows it.
                    if (billerAdapter.filterItems(s.toString(), false))
                        noBillerFoundContainer.setVisibility(View.GONE);
                    else
                        noBillerFoundContainer.setVisibility(View.VISIBLE);
                }
                // The clear icon is visible only while the field holds text.
                if (searchEditText.getText().toString().length() > 0) {
                    closeSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    closeSearchIcon.setVisibility(View.GONE);
                }
                // Typing after the button has appeared slides it out and marks it clicked, so
                // closing the keyboard does not bring it back.
                if (billerSelected) {
                    slideDown(seeMoreButton);
                    seeMoreClicked = true;
                }
            }
        });
    }
}
