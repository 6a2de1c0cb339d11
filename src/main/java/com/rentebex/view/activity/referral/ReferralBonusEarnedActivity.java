/*
 * Shows the signed-in user's referral bonus totals, read from stored preferences, above a paged
 * list of members who used the user's code, fetched 15 at a time. onCreate fills the bonus texts
 * and a title with a count of zero, then requests page 1 behind a progress dialog. The first
 * successful non-empty page sets the referral count, builds the adapter and refreshes the title
 * and list visibility. A scroll listener on the enclosing NestedScrollView requests the next page
 * when the user reaches the bottom, with isLoading blocking overlapping requests. A non-OK status
 * clears hasMorePages and, for page 1, shows the empty state, whose link opens the instruction
 * screen.
 */
package com.rentebex.view.activity.referral;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.d.a.referral.ReferralListRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.referral.ReferralUsedMember;
import com.rentebex.model.referral.ReferralUsedResponse;
import com.rentebex.model.user.ReferralData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.adapter.ReferralUsedMemberAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ReferralBonusEarnedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the page size with each request, and compared with each returned page's size to
     * decide whether another page may follow.
     */
    private static final int MAX_PAGE_SIZE = 15;

    private ToolbarView toolbarView;
    private RecyclerView recyclerView;
    private ReferralUsedMemberAdapter memberAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Shared by reference with the adapter, so it is changed in place and followed by a notify
     * call. It may end with a null loading row.
     */
    private ArrayList<ReferralUsedMember> members = new ArrayList<>();
    /**
     * Set when a scroll-triggered request starts and cleared by either response, so scroll events
     * during a request start no other.
     */
    private boolean isLoading = false;
    /**
     * Starts true and is recomputed after each non-empty page; it only decides whether the null
     * loading row is appended.
     */
    private boolean hasMorePages = true;
    private ReferralData referralData;
    /**
     * Comes from the first page's response, so the title built in populateData shows 0 until that
     * page arrives.
     */
    private int referralCount = 0;
    /**
     * Page numbers start at 1; the scroll listener increments this before each next-page request.
     */
    private int currentPage = 1;

    private CustomTextView howToEarnText, shareCodeText;
    private LinearLayout referralListContainer, noReferralContainer;
    private CustomTextView bonusTitleText, bonusSubTitleText, totalBonusText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_bonus_list);

        // Order matters: initData must load referralData before populateData reads it, and
        // initViews must find every view before populateData writes to them.
        initData();
        initViews();
        populateData();
        loadPage(currentPage, MAX_PAGE_SIZE);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.ctv_how_to_earn_no_referral_bonus_container) {
            openInstructions();
        }
    }

    private void initData() {
        referralData = AppPreferences.getUserData().getReferral();
    }

    private void initViews() {
        initToolbar();
        initBonusViews();
        initRecyclerView();
        initNoReferralViews();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view_referral_earned);
        referralListContainer = findViewById(R.id.ll_referral_bonus_list_container_main);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        initScrollListener();
    }

    private void initScrollListener() {
        NestedScrollView nestedScrollView = findViewById(R.id.nsv_referral_earned_list_container);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once the user scrolls down to the end of the list
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only at the bottom while moving down: for a 2000 px child in an 800 px
                    // viewport it triggers once scrollY is at least 1200 and greater than
                    // oldScrollY.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {

                        // With the visible count added to the first visible position reaching the
                        // item count, the last adapter item is on screen; e.g. 15 members plus the
                        // loading row give 16 items, and first position 0 with 16 children
                        // satisfies 16 >= 16.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if (!isLoading) {
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                isLoading = true;
                                currentPage++;
                                // The loading row is dropped before the request so the next page
                                // appends straight after the last member; handleResponse adds it
                                // back only if the new page is full.
                                removeLoadingItem();
                                loadPage(currentPage, MAX_PAGE_SIZE);
                            }
                        }
                    }
                }

            }
        });
    }

    private void initNoReferralViews() {
        noReferralContainer = findViewById(R.id.ll_layout_no_referral_bonus_container_main);
        howToEarnText = findViewById(R.id.ctv_how_to_earn_no_referral_bonus_container);
        shareCodeText = findViewById(R.id.ctv_share_referral_code_no_referral_bonus_container);
        howToEarnText.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbarView = findViewById(R.id.toolbar_view_referral_earned_screen);
    }

    private void initBonusViews() {
        bonusTitleText = findViewById(R.id.ctv_total_bonus_earned_title_primary);
        bonusSubTitleText = findViewById(R.id.ctv_automatically_added_to_ayosaldo_title);
        totalBonusText = findViewById(R.id.ctv_total_referral_bonus);
    }

    private void loadPage(int page, int pageSize) {
        // Only page 1 shows the blocking progress dialog; later pages rely on the loading row at
        // the end of the list.
        if(page == 1) {
            showProgress(null);
        }

        ReferralListRequest request = new ReferralListRequest(page, pageSize, new ResponseListener<ReferralUsedResponse>() {
            @Override
            public void onSuccessfulResponse(final ReferralUsedResponse response) {
                hideProgress();
                isLoading = false;
                // page and pageSize are the values captured by this call, so the response is
                // handled as the page that was requested.
                handleResponse(page, pageSize, response.getStatusCode(), response);
            }

            @Override
            public void onErrorResponse(final int errorId, final ErrorVo error) {
                // An error leaves the list as it is; clearing isLoading lets a later scroll start
                // another request.
                isLoading = false;
                hideProgress();
            }
        });

        request.execute();
    }

    private void handleResponse(int page, int pageSize, int statusCode, ReferralUsedResponse response) {
        if(statusCode == HttpURLConnection.HTTP_OK) {
            // An OK page with no members changes nothing: no adapter is built, the title keeps its
            // old count and hasMorePages keeps its old value.
            if(response != null && response.getData().getMembers().size() > 0) {
                // memberAdapter is created only here, so appending and adding the loading row on
                // later pages depend on page 1 having returned members.
                if(page == 1) {
                    addFirstPage(response);
                    setupAdapter();
                    updateToolbarTitle();
                    updateListVisibility();
                    updateHasMorePages(response.getData().getMembers());
                    addLoadingItem();
                } else {
                    appendMembers(response.getData().getMembers());
                    updateHasMorePages(response.getData().getMembers());
                    addLoadingItem();
                }
            }
        } else {
            // With hasMorePages false no loading row is appended afterwards.
            hasMorePages = false;
            if(page == 1) {
                showNoReferralState();
            }
        }
    }

    // A trailing null entry stands for the loading row at the end of the list
    private void addLoadingItem() {
        // Only added while the last page was full, so a short final page leaves the list without a
        // trailing loading row.
        if (hasMorePages) {
            members.add(null);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last entry only when it is null, so a real member at the end is never dropped.
     */
    private void removeLoadingItem() {
        if (members.size() > 0) {
            if (members.get(members.size() - 1) == null) {
                members.remove(members.size() - 1);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The referral count is taken from page 1 only; later pages just append members.
     */
    private void addFirstPage(ReferralUsedResponse response) {
        referralCount = response.getData().getNumberOfReferral();
        members.addAll(response.getData().getMembers());
    }

    private void setupAdapter() {
        memberAdapter = new ReferralUsedMemberAdapter(this, members);
        recyclerView.setAdapter(memberAdapter);
    }

    private void appendMembers(ArrayList<ReferralUsedMember> pageMembers) {
        members.addAll(pageMembers);
        memberAdapter.notifyDataSetChanged();
    }

    private void updateHasMorePages(ArrayList<ReferralUsedMember> pageMembers) {
        // A page of exactly 15 members means more may follow; e.g. a page of 15 gives true and a
        // page of 7 gives false.
        if (pageMembers.size() == MAX_PAGE_SIZE) {
            hasMorePages = true;
        } else {
            hasMorePages = false;
        }
    }

    private void populateData() {
        populateBonusTexts();
        updateToolbarTitle();
    }

    private void updateToolbarTitle() {
        toolbarView.setToolbarTitle(buildToolbarTitle());
    }

    private void populateBonusTexts() {
        bonusTitleText.setText(referralData.getBonusAmountTitleText());
        bonusSubTitleText.setText(referralData.getBonusAmountSubTitleText());
        totalBonusText.setText(AyoUtils.formatLongAmount(referralData.getTotalBonusAmount()));
    }

    private void updateListVisibility() {
        // Shows the list only when the total count from page 1 is non-zero.
        if(referralCount != 0) {
            referralListContainer.setVisibility(View.VISIBLE);
        } else {
            referralListContainer.setVisibility(View.GONE);
        }
    }

    private void showNoReferralState() {
        // The template's placeholder is filled with the referred-by amount formatted by AyoUtils.
        String title = String.format(getResources().getString(R.string.referral_bonus_share_your_referral_code_title), AyoUtils.formatLongAmount(referralData.getReferredByAmount()));
        // Called only after a non-OK first page, when referralCount is still its initial 0.
        if(referralCount == 0) {
            noReferralContainer.setVisibility(View.VISIBLE);
        } else {
            noReferralContainer.setVisibility(View.GONE);
        }

        howToEarnText.setText(buildHowToEarnText());
        shareCodeText.setText(title);
    }

    private SpannableString buildHowToEarnText() {
        String text = getResources().getString(R.string.referral_bonus_how_to_earn_referral_bonus);
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline covers the whole string, from index 0 to its length.
        spannableString.setSpan(underlineSpan, 0, text.length(), 0);
        return spannableString;
    }

    private String buildToolbarTitle() {
        // The count is passed as a string into the title template's placeholder.
        return String.format(getResources().getString(R.string.referral_bonus_referral_bonus_used_title), String.valueOf(referralCount));
    }

    private void openInstructions() {
        Intent intent = new Intent(this, ReferralInstructionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
