/*
 * Shows the available promo codes in a bottom sheet and returns a validated promo to the caller as
 * an activity result. The promos come from a JSON extra. Picking one from the list and typing a
 * code both go through checkPromo, which posts the code, product, price and user to the promo
 * service. A 200 reply sets RESULT_OK with the code, campaign and full response, then finishes. A
 * 201 reply asks for an email, saves it, then checks the same code again, and other replies show
 * an error or a not-applicable dialog. Hiding the sheet by any route ends the activity without
 * setting a result here.
 */
package com.rentebex.view.activity.promo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.api2.ApiRequest;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.ResponseData;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.promocode.BasePromoData;
import com.rentebex.model.promocode.Promo;
import com.rentebex.model.promocode.PromoCodeResponse;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.network.ResponseCallback;
import com.rentebex.account.verification.UpdateUserDataRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.adapter.PromoAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.BasePaymentSelectionActivity;
import com.rentebex.view.decoration.DividerDecoration;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarViewPromoList;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.dialog.PromoNotApplicableDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoListActivity  extends BaseActivity implements View.OnClickListener
{
    private CoordinatorLayout container;
    private LinearLayout noPromoLayout;
    private RelativeLayout promoCodeContainer;
    private ToolbarViewPromoList promoToolbar;
    private FrameLayout bottomSheetContainer;
    private BottomSheetBehavior<FrameLayout> behavior;
    private RecyclerView promoRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * promoCampaign is copied from a successful response just before returnResult reads it.
     * pendingPromoCode keeps the code that got a 201 reply so it can be checked again once the
     * email is saved.
     */
    private String promoCampaign, pendingPromoCode;
    /**
     * Taken from the product_price extra, 0 when absent; it is sent with every check and with each
     * CleverTap record.
     */
    private long productPrice;
    private PromoAdapter promoAdapter;
    /**
     * Parsed from a JSON string extra keyed by the class name; it is null when the extra is
     * missing, which populatePromoList treats as no promos.
     */
    private BasePromoData promoData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait only on releases before Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_promo_list);
        // Order matters here. initView must find the toolbar, sheet and containers before the
        // callback is attached and the list is filled. The sheet callback is attached only after
        // initBottomSheet has already set STATE_HIDDEN, so that first hide cannot trigger finish.
        initData();
        initView();
        setupBottomSheetCallback();
        populatePromoList();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.touch_outside:
                // Tapping outside, pressing back and the toolbar back arrow all clear the dim
                // background and hide the sheet; the STATE_HIDDEN callback then finishes the
                // activity.
                DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
                container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void initData()
    {
        productPrice = getIntent().getLongExtra("product_price", 0);
        promoData = new Gson().fromJson(getIntent().getStringExtra(BasePromoData.class.getName()), BasePromoData.class);
    }

    private void initView()
    {
        // Init view
        initToolbar();
        initBottomSheet();
        initRecyclerView();
        setupPromoInputListeners();
    }

    private void setupPromoInputListeners()
    {
        container = findViewById(R.id.container);
        promoCodeContainer = findViewById(R.id.rl_promo_code_container);
        noPromoLayout = findViewById(R.id.rl_no_promo_available);
        promoToolbar.getEtPromoCode().setTypeface(FontManager.robotoRegular);
        promoToolbar.getEtPromoCode().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The apply button shows only when the trimmed text is non-empty; INVISIBLE keeps
                // its space so the field does not resize.
                if (s.toString().trim().length() > 0)
                {
                    promoToolbar.getBtnApplyPromo().setVisibility(View.VISIBLE);
                }
                else
                {
                    promoToolbar.getBtnApplyPromo().setVisibility(View.INVISIBLE);
                }
                // Any edit clears the inline error and the red border that showPromoError sets.
                promoToolbar.getTvPromoCodeError().setVisibility(View.GONE);
                promoCodeContainer.setBackgroundResource(R.drawable.bg_rounded_corner_semi_gray);
            }
        });
        promoToolbar.getBtnApplyPromo().setOnClickListener(v -> onApplyPromoClicked(v));
        promoToolbar.setOnBackPressListener(new ToolbarViewPromoList.OnBackPressListener()
        {
            @Override
            public void onBackPressed()
            {
                container.setBackgroundColor(ContextCompat.getColor(PromoListActivity.this, R.color.transparent));
                DeviceUtils.setStatusBarColor(PromoListActivity.this, ContextCompat.getColor(PromoListActivity.this, R.color.transparent));
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    private void onApplyPromoClicked(View view)
    {
        // Errors for typed codes are shown inline under the field, while errors for list picks use
        // a snackbar.
        checkPromo(promoToolbar.getEtPromoCode().getText().toString(), true);
    }

    private void initToolbar()
    {
        // The status bar starts with the same dim tint that the collapsed state sets in the sheet
        // callback.
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent_80000000));
        promoToolbar = findViewById(R.id.toolbar_view_apply_promo);
    }

    private void initBottomSheet()
    {
        bottomSheetContainer = findViewById(R.id.fml_promo_list_container);
        findViewById(R.id.touch_outside).setOnClickListener(this);

        behavior = BottomSheetBehavior.from(bottomSheetContainer);
        // Peek height is 55 percent of the screen height, computed with integer division: 1920 px
        // gives 1920/100 = 19, times 55 = 1045 px.
        behavior.setPeekHeight(DeviceUtils.getScreenHeight() / 100 * 55);

        // The sheet starts hidden and moves to its peek height 300 ms after setup.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }, 300L);
    }

    private void initRecyclerView()
    {
        promoRecyclerView = findViewById(R.id.rv_promo_list);
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(AppController.getInstance())
                .setHeightRes(R.dimen.screen_dimen_one).setColorRes(R.color.divider_light_gray).build();
        promoRecyclerView.addItemDecoration(dividerDecoration);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        promoRecyclerView.setLayoutManager(layoutManager);
    }

    private void setupBottomSheetCallback()
    {
        // from() returns the behavior already attached to the same container, so this callback is
        // set on the object held in behavior.
        BottomSheetBehavior.from(bottomSheetContainer).setBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback()
                {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState)
                    {
                        switch (newState)
                        {
                            // Collapsed gives a flat toolbar, a rounded gray sheet and a dim
                            // status bar. Expanded gives a raised toolbar, a white sheet and a
                            // white status bar.
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    promoToolbar.setElevation(0);
                                }
                                bottomSheetContainer.setBackgroundResource(R.drawable.bg_top_rounded_corner_semi_gray);
                                DeviceUtils.setStatusBarColor(PromoListActivity.this, ContextCompat.getColor(PromoListActivity.this, R.color.transparent_80000000));
                                break;
                            case BottomSheetBehavior.STATE_EXPANDED:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    promoToolbar.setElevation(20);
                                }
                                bottomSheetContainer.setBackgroundColor(ContextCompat.getColor(PromoListActivity.this, R.color.white_ffffff));
                                DeviceUtils.setStatusBarColor(PromoListActivity.this, ContextCompat.getColor(PromoListActivity.this, R.color.white));
                                break;
                            // Every dismissal route ends here, so hiding the sheet is what closes
                            // the screen.
                            case BottomSheetBehavior.STATE_HIDDEN:
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset)
                    {
                    }
                });
    }

    private void populatePromoList()
    {
        // Each link in the chain is checked for null. A missing or empty list shows the no-promo
        // layout instead of the list.
        if (promoData != null && promoData.getData() != null && promoData.getData().getPromos() != null && promoData.getData().getPromos().size() > 0)
        {
            showPromoList(true);
            // Adds a null entry at each end: three promos become five entries, with nulls at
            // positions 0 and 4. This changes promoData's own list, so it must run only once.
            promoData.getData().getPromos().add(0, null);
            promoData.getData().getPromos().add(null);
            // A promo tapped in the list goes to applyPromo, which checks its code and shows any
            // error as a snackbar.
            promoAdapter = new PromoAdapter(this, promoData.getData().getPromos(), promo -> applyPromo(promo));
            promoRecyclerView.setAdapter(promoAdapter);
        }
        else
        {
            showPromoList(false);
        }
    }

    private void applyPromo(Promo promo)
    {
        checkPromo(promo.getPromoCode(), false);
    }

    private void showPromoList(boolean isListAvailable)
    {
        if (isListAvailable)
        {
            promoRecyclerView.setVisibility(View.VISIBLE);
            noPromoLayout.setVisibility(View.GONE);
        }
        else
        {
            promoRecyclerView.setVisibility(View.GONE);
            noPromoLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void checkPromo(String promoCode, boolean isShowPromoErrorInline)
    {
        // Reads the current transaction and user from preferences. Both must be present, and the
        // transaction's network must hold at least one product, because the first one supplies
        // productId.
        TransactionData transactionData = AppPreferences.getTransactionData();
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Add userId
            jsonObject.put("userId", AppPreferences.getUserData().getUserId());
            jsonObject.put("productId", ((Product) transactionData.network.getProductDetails().get(0)).getpId());
            jsonObject.put("promoCode", promoCode);
            jsonObject.put("productPrice", productPrice);
            jsonObject.put("idpel", transactionData.getUserPhone());
        }
        catch (JSONException e)
        {
            // If a put fails, the exception is only printed and the request still goes out with
            // the fields added so far.
            e.printStackTrace();
        }
        ApiRequest promoCodeRequest = new ApiRequest(new ResponseCallback<ResponseData>()
        {
            @Override
            public void onSuccess(ResponseData responseData, int status)
            {
                PromoCodeResponse promoCodeResponse = new Gson().fromJson(responseData.getResponse(), PromoCodeResponse.class);
                // Only status 200 counts as accepted, and even then the category rule below may
                // refuse it.
                if (promoCodeResponse.getStatusCode() == 200)
                {
                    // A DISCOUNT-type promo is refused for TOP_UP_RENTEBEX transactions even though
                    // the server accepted it.
                    if (transactionData.getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX && promoCodeResponse.getType()
                              .equalsIgnoreCase(PromoCodeResponse.PromoType.DISCOUNT.name()))
                    {
                        showPromoError(getString(R.string.error_promo_invalid_promo_code), isShowPromoErrorInline);
                    }
                    else
                    {
                        // The campaign is stored here because returnResult reads it from the
                        // field.
                        promoCampaign = promoCodeResponse.getPromoCampaign();
                        AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_APPLIED_SUCCESSFULLY", promoCode);
                        AnalyticsTracker.getInstance().sendEvent("Promo", "Promo Code Success", promoCode);
                        // Success is recorded three ways: two analytics events and a CleverTap
                        // record flagged true.
                        CleverTapManager.getInstance().trackPromoInputted(transactionData, promoCodeResponse, promoCode, productPrice, true);
                        returnResult(promoCodeResponse, promoCode);
                    }
                }
                else if (promoCodeResponse.getStatusCode() == 201)
                {
                    // ask for an email first; the promo is checked again once it is saved
                    pendingPromoCode = promoCode;
                    // The referral data supplies the title and description of the email dialog.
                    showReferralDialog(promoCodeResponse.getData());
                }
                else
                {
                    // Replies flagged for the latest app version get a dialog with the server
                    // message; other replies go through showPromoError. Both cases are logged as
                    // failures.
                    if (promoCodeResponse.isPromoForLatestVersion())
                    {
                        PromoNotApplicableDialog.newInstance(promoCodeResponse.getMessage()).show(getSupportFragmentManager(), BasePaymentSelectionActivity.class.getSimpleName());
                    }
                    else
                    {
                        // show error according to promo applied by coupon code or clicking on promo list
                        showPromoError(promoCodeResponse.getMessage(), isShowPromoErrorInline);
                    }
                    logPromoFailure(promoCodeResponse, promoCode);
                }
            }

            @Override
            public void onFailure(ResponseData responseData, int status)
            {
                // A failed request shows the response's error message, or the generic server error
                // when there is no response; it sends one analytics event and no CleverTap record.
                showPromoError(responseData != null ? responseData.getErrorMessage() : getString(R.string.server_error), isShowPromoErrorInline);
                AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_FAILED", promoCode);
            }
        }, 1, 2);
        promoCodeRequest.setMessage(getString(R.string.loader_promo_code));
        promoCodeRequest.execute(this, "https://promo-service.example/api/promos/checkPromo", jsonObject.toString(), true);
    }

    private void returnResult(PromoCodeResponse promoCodeResponse, String promoCode)
    {
        Intent intent = new Intent();
        // The caller gets the code, the campaign and the whole response as JSON under the response
        // class name. The activity then finishes without hiding the sheet.
        intent.putExtra("promo_campaign", promoCampaign);
        intent.putExtra("promo_code", promoCode);
        intent.putExtra(PromoCodeResponse.class.getName(), new Gson().toJson(promoCodeResponse));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void logPromoFailure(PromoCodeResponse promoCodeResponse, String promoCode)
    {
        AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_FAILED", promoCode);
        AnalyticsTracker.getInstance().sendEvent("Promo", "Promo code failed", promoCode);
        // Reads the transaction data again from preferences rather than taking it as a parameter.
        CleverTapManager.getInstance().trackPromoInputted(AppPreferences.getTransactionData(), promoCodeResponse, promoCode, productPrice, false);
    }

    protected void verifyEmail(String email)
    {
        showProgress(null);
        // Built with an empty first argument, the email and the locale string; setPrimaryEmail
        // then sets the email on the request before it runs.
        UpdateUserDataRequest emailRequest =
                new UpdateUserDataRequest("", email, getResources().getString(R.string.locale), new ResponseListener<User>()
                {
                    @Override
                    public void onSuccessfulResponse(User result)
                    {
                        hideProgress();
                        // Once the email is saved, the pending code is checked again with inline
                        // errors, even if it first came from the list.
                        if (!TextUtils.isEmpty(pendingPromoCode))
                        {
                            checkPromo(pendingPromoCode, true);
                        }
                    }

                    @Override
                    public void onErrorResponse(int statusCode, ErrorVo errorVo)
                    {
                        // On failure only the progress indicator is hidden; the pending code is
                        // not checked again.
                        hideProgress();
                    }
                });
        emailRequest.setPrimaryEmail(email);
        emailRequest.execute();
    }

    protected void showReferralDialog(PromoCodeResponse.ReferralData referralData)
    {
        final InputDialog inputDialog =
                InputDialog.newInstanceWithInput(referralData.getTitle(), referralData.getDesc(), getString(R.string.dialog_positive_action_add_email),
                        getString(R.string.dialog_negative_action_edit_email), true, "");
        inputDialog.setEmailInput(true);
        inputDialog.setCallback(new InputDialog.InputDialogCallback()
        {
            @Override
            public void onPositiveButtonClicked(String input)
            {
                // An invalid address keeps the dialog open and shows an error; only a valid one
                // dismisses the dialog and starts verifyEmail.
                if (!AyoUtils.isValidEmail(input))
                {
                    inputDialog.showInputError(getString(R.string.wrong_email));
                }
                else
                {
                    inputDialog.dismiss();
                    verifyEmail(input);
                }
            }


            @Override
            public void onNegativeButtonClicked()
            {

            }

            @Override
            public void onDismiss()
            {
            }
        });
        inputDialog.setInputHint(getString(R.string.email_hint_example));
        inputDialog.setCancelable(true);
        // Input is capped at 50 characters.
        inputDialog.setMaxInputLength(50);
        inputDialog.show(getSupportFragmentManager(), BasePaymentSelectionActivity.class.getSimpleName());
    }

    private void showPromoError(String message, boolean isShowPromoErrorInline)
    {
        // Inline errors put the message and a red border on the code field, and the next edit
        // clears both; list picks show a snackbar on the sheet instead.
        if (isShowPromoErrorInline)
        {
            promoToolbar.getTvPromoCodeError().setText(message);
            promoToolbar.getTvPromoCodeError().setVisibility(View.VISIBLE);
            promoCodeContainer.setBackgroundResource(R.drawable.bg_rounded_corner_red);
        }
        else
        {
            SnackbarHelper.showSnackbar(bottomSheetContainer, message, "Try Again", view -> onPromoErrorRetry(view));
        }
    }


    private static void onPromoErrorRetry(View view)
    {
    }

    public interface PromoAppliedListener
    {
        void onPromoApplied(Promo promo);
    }
}
