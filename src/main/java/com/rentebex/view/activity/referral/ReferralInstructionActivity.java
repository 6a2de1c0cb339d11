/*
 * Fetches the referral instructions from the server and shows them as a list, with a button that
 * shares the stored referral text as plain text. onCreate sets up the RecyclerView and the button,
 * then requests the instructions behind a progress dialog. On success the response is kept, a null
 * header entry is inserted at the front of its steps, and an adapter is built from those steps and
 * the title's meta and text.
 */
package com.rentebex.view.activity.referral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.d.a.referral.ReferralInstructionRequest;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.referral.refferalinstruction.ReferralInstructionResponse;
import com.rentebex.model.user.ReferralData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.adapter.ReferralInstructionAdapter;
import com.rentebex.view.activity.BaseActivity;

public class ReferralInstructionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Position in the steps list where the null header entry is inserted.
     */
    private static final int FIRST_ITEM = 0;

    private RecyclerView instructionRecyclerView;
    private ReferralInstructionResponse instructionResponse;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_referral);

        initViews();
        loadData();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_share_your_referral_code) {
            shareReferralCode();
        }
    }

    private void initViews() {
        initPlaceholder();
        initRecyclerView();
    }

    private void initRecyclerView() {
        instructionRecyclerView = findViewById(R.id.recycler_view_how_referral_instruction);
        instructionRecyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        instructionRecyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.btn_share_your_referral_code).setOnClickListener(this);
    }

    private void initPlaceholder() {

    }

    private void loadData() {
        fetchInstructions();
    }

    private void fetchInstructions() {
        showProgress(null);

        // An error only hides the progress dialog, so the list stays empty.
        ReferralInstructionRequest request = new ReferralInstructionRequest(new ResponseListener<ReferralInstructionResponse>() {
            @Override
            public void onSuccessfulResponse(final ReferralInstructionResponse response) {
                hideProgress();
                instructionResponse = response;
                showInstructions();
            }

            @Override
            public void onErrorResponse(final int errorId, final ErrorVo error) {
                hideProgress();
            }
        });

        request.execute();
    }

    private void showInstructions() {
        // A null first step stands for the header row
        instructionResponse.getData().getSteps().add(FIRST_ITEM, null);
        // The adapter also receives the title's meta and text, which it uses alongside the null
        // header entry.
        ReferralInstructionAdapter adapter = new ReferralInstructionAdapter(this, instructionResponse.getData().getSteps(), instructionResponse.getData().getTitle().getMeta(), instructionResponse.getData().getTitle().getText());
        instructionRecyclerView.setAdapter(adapter);
    }

    private void shareReferralCode() {
        // The share text comes from the stored user data, not from the fetched instructions.
        ReferralData referralData = AppPreferences.getUserData().getReferral();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share referral code");
        intent.putExtra(Intent.EXTRA_TEXT, referralData.getShareText());
        // The chooser is started through the activity the tracker reports as current, not through
        // this instance directly.
        ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(Intent.createChooser(intent, "share referral code"));
    }
}
