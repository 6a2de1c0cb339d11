/*
 * Lists the customer's upcoming auto debits in a persistent bottom sheet and lets each be switched
 * on or off. The list comes from the history response cached in preferences; with none, the
 * activity ends with RESULT_OK. The sheet starts hidden and slides to its peek height shortly
 * after creation. Its state callback restyles the toolbar, sheet background and status bar, and
 * the hidden state finishes the activity. Switching on goes through the consent activity for a
 * result, switching off calls the status request directly; both replace the list from the server
 * response, refresh the shared history cache and rebind the adapter.
 */
package com.rentebex.view.activity.autodebit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.autodebit.AutoDebitStatusData;
import com.rentebex.model.autodebit.AutoDebitStatusResponse;
import com.rentebex.model.autodebit.AutoDebitTnC;
import com.rentebex.model.history.HistoryResponse;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.request.autodebit.AutoDebitStatusRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.UpcomingAutoDebitAdapter;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class AutoDebitOnOffActivity extends BaseActivity implements View.OnClickListener {

    private List<UpcomingAutoDebit> upcomingAutoDebits;
    private BottomSheetBehavior<FrameLayout> behavior;
    private FrameLayout bottomSheetContainer;
    private RecyclerView recyclerView;
    private UpcomingAutoDebitAdapter debitAdapter;
    private ToolbarView toolbarView;
    private CoordinatorLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_auto_debit_on_off);
        // initView must come first: it sets the toolbar, sheet container and RecyclerView that
        // attachSheetCallback and bindDebitList use. initData may already have called finish, yet
        // the remaining setup still runs.
        initData();
        initView();
        attachSheetCallback();
        bindDebitList();
    }

    @Override
    public void onClick(View view) {
        // The touch_outside view acts as the scrim above the sheet; tapping it takes the same
        // route as back.
        if (view.getId() == R.id.touch_outside) {
            onBackPressed();
        }
    }

    /**
     * super.onBackPressed is not called; the dim status bar and container background are cleared
     * and the sheet hidden, and the callback's hidden case finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        containerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void initData() {
        HistoryResponse response = AppPreferences.getHistoryResponse();
        // A missing response or data falls back to an empty list, which ends the activity just
        // below.
        upcomingAutoDebits = response != null && response.getData() != null ? response.getData().getUpcomingAutoDebits() : new ArrayList<>();
        if (upcomingAutoDebits.size() == 0) {
            Toast.makeText(this, "No upcoming auto debits", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initView() {
        initToolbar();
        initBottomSheet();
        initRecyclerView();
        initContainer();
    }

    private void initContainer() {
        containerLayout = findViewById(R.id.container);
        // The toolbar's back arrow follows the same hide path as the system back button.
        toolbarView.setToolbarViewBackNavigationPressed(this::onBackPressed);
    }

    private void initToolbar() {
        // The dim status bar matches the collapsed look; the toolbar stays hidden until the sheet
        // is fully expanded.
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent_66000000));
        toolbarView = findViewById(R.id.toolbar_view_auto_debit);
        toolbarView.setVisibility(View.GONE);
    }

    private void initBottomSheet() {
        bottomSheetContainer = findViewById(R.id.fml_auto_debit_container);
        findViewById(R.id.touch_outside).setOnClickListener(this);
        findViewById(R.id.touch_outside).setOnClickListener(this);
        behavior = BottomSheetBehavior.from(bottomSheetContainer);
        // Integer division runs first, so on a 1920 pixel screen the peek is 1920 / 100 = 19,
        // times 55 = 1045, slightly under 55 percent.
        behavior.setPeekHeight(DeviceUtils.getScreenHeight() / 100 * 55);
        // attachSheetCallback runs only after initView returns, so this initial hidden state is
        // set before any callback is registered; 300 ms later the sheet moves to its collapsed
        // peek.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        new Handler().postDelayed(() -> expandSheet(), 300);
    }

    private void expandSheet() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_auto_debit);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.scrollToPosition(0);
        recyclerView.setLayoutManager(manager);
    }

    private void attachSheetCallback() {
        // BottomSheetBehavior.from returns the behavior attached to the container, the same object
        // held in behavior.
        BottomSheetBehavior.from(bottomSheetContainer).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        toolbarView.setVisibility(View.GONE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        break;
                    }
                    // Collapsed is the resting look: flat hidden toolbar, rounded grey sheet top
                    // and dim status bar.
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbarView.setElevation(0F);
                        }
                        toolbarView.setVisibility(View.GONE);
                        bottomSheetContainer.setBackgroundResource(R.drawable.bg_top_rounded_corner_semi_gray);
                        DeviceUtils.setStatusBarColor(AutoDebitOnOffActivity.this, ContextCompat.getColor(AutoDebitOnOffActivity.this, R.color.transparent_66000000));
                        break;
                    }
                    // Fully expanded, the sheet reads as a full page: raised visible toolbar,
                    // white sheet and white status bar.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbarView.setElevation(20F);
                        }
                        toolbarView.setVisibility(View.VISIBLE);
                        bottomSheetContainer.setBackgroundColor(ContextCompat.getColor(AutoDebitOnOffActivity.this, R.color.white_ffffff));
                        DeviceUtils.setStatusBarColor(AutoDebitOnOffActivity.this, ContextCompat.getColor(AutoDebitOnOffActivity.this, R.color.white));
                        break;
                    }
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                        toolbarView.setVisibility(View.GONE);
                        break;
                    }

                    // Every hide path (back, touch outside, drag-down) ends this activity.
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        finish();
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Called at start and after each server update; a fresh adapter is built from the current list
     * each time, and an empty list ends the activity with RESULT_OK.
     */
    private void bindDebitList() {
        if (upcomingAutoDebits.size() > 0) {
            debitAdapter = new UpcomingAutoDebitAdapter(this, upcomingAutoDebits, (debit, checked) -> onDebitToggled(debit, checked), true);
            recyclerView.setAdapter(debitAdapter);
        } else {
            Toast.makeText(this, "No upcoming auto debits", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onDebitToggled(UpcomingAutoDebit debit, boolean isChecked) {

        if (isChecked) {
            // The sheet drops to its peek rather than hiding, since hiding would finish this
            // activity before the consent screen returns.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Intent intent = new Intent(AutoDebitOnOffActivity.this, ActivateAutoDebitActivity.class);
            intent.putExtra("idpel", debit.getIdpel());
            // isChecked is always true in this branch, so the consent screen always requests
            // activation.
            intent.putExtra("status", isChecked);
            intent.putExtra(AutoDebitTnC.class.getName(), debit.getAutoDebitTnC());
            // Request code 1039 is matched in onActivityResult.
            startActivityForResult(intent, 1039);
        } else {
            updateAutoDebitStatus(debit.getIdpel(), isChecked);
        }
    }

    /**
     * Switching off needs no consent step; the server's list replaces the local one, updates the
     * shared history cache and is rebound. On failure a snackbar shows the message and nothing is
     * rebound.
     */
    private void updateAutoDebitStatus(String idpel, boolean status) {
        showProgress(null);

        new AutoDebitStatusRequest(idpel, status, new ResponseListener<AutoDebitStatusResponse>() {
            @Override
            public void onSuccessfulResponse(AutoDebitStatusResponse response) {
                hideProgress();
                upcomingAutoDebits = response.getData().getUpcomingAutoDebits();
                HistoryManager.getInstance().updateBreakdownAutoDebits(upcomingAutoDebits);
                bindDebitList();
            }

            @Override
            public void onErrorResponse(int errorType, ErrorVo error) {
                hideProgress();
                SnackbarHelper.showMessage(findViewById(R.id.container), error.getMessage(), getString(R.string.okay), null);
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 1039 keeps this screen; any other result, including a
        // cancelled consent screen, finishes it. An OK result without status data leaves the list
        // unchanged.
        if (requestCode == 1039 && resultCode == RESULT_OK) {
            AutoDebitStatusData statusData = data.getParcelableExtra(AutoDebitStatusData.class.getName());
            if (statusData != null) {
                upcomingAutoDebits = statusData.getUpcomingAutoDebits();
                HistoryManager.getInstance().updateBreakdownAutoDebits(upcomingAutoDebits);
                bindDebitList();
            }
        } else {
            finish();
        }
    }
}
