/*
 * Shows step-by-step payment instructions for one payment type, or Google Play redeem instructions
 * when the intent flag is set. onCreate reads the intent to choose a title and sometimes a payment
 * channel. It then binds views and fills the screen in one of two ways: a RecyclerView of steps
 * for retail and agent types, or expandable InstructionViews for bank virtual accounts and Google
 * Play. For channels in ALFA or BTPN mode, a banner starts a location flow that checks
 * permissions, reads GPS, looks up nearby stores or agents, and opens the store list screen with
 * JSON extras. The fields paymentType, selectedChannel, martKeyword, title and gpsTracker carry
 * state between these steps and the async callbacks.
 */
package com.rentebex.view.activity.transaction;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.instructions.ModelMapper;
import com.rentebex.controller.AppController;
import com.rentebex.controller.location.GPSTracker;
import com.rentebex.controller.payment.PaymentChannelController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentMode;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;
import com.rentebex.model.metainfo.MetaInfo;
import com.rentebex.model.others.extradata.ModuleContent;
import com.rentebex.model.others.extradata.VaInstruction;
import com.rentebex.model.others.extradata.google.play.RedeemOptionsGooglePlay;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.referral.refferalinstruction.ReferralInstructionStep;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.adapter.ReferralInstructionAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.linearlayout.InstructionView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.rentebex.location.AgentLocationRequest;
import com.rentebex.location.NearbyPlacesRequest;
import com.rentebex.listeners.PlacesResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are filled in bindInstructionViews. The data fields are filled in initData, so
 * every method that reads them relies on onCreate having run in order first.
 */
public class PaymentInstructionsActivity extends BaseActivity {

    private ToolbarView toolbarView;
    private LinearLayout instructionsContainer;
    private CustomTextView titleText;
    private PaymentType paymentType;
    private RechargeCategory rechargeCategory;
    private String title;
    private LinearLayout titleContainer;
    private RecyclerView stepsRecycler;
    private RelativeLayout alfamartBanner;
    private GPSTracker gpsTracker;
    /**
     * Default search keyword. It is sent to the nearby places request and the store list screen,
     * and is replaced by the channel name for LAWSON and DAN_DAN.
     */
    private String martKeyword = "alfamart";
    /**
     * Set only for BTPN, ALFA_MART, LAWSON and DAN_DAN. For other types it stays null, which keeps
     * the store banner hidden.
     */
    private Channel selectedChannel;
    private CustomTextView findStoresText;
    private ImageView bannerLogo;
    /**
     * When true, initData and populateInstructions never switch on paymentType, so that extra can
     * be absent.
     */
    private boolean isGooglePlayInstruction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_instructions);
        // initData must run first because setupToolbar uses title and updateContent uses
        // paymentType and selectedChannel. bindInstructionViews must run before updateContent,
        // which writes into the bound views.
        initData();
        setupToolbar();
        bindInstructionViews();
        updateContent();
    }

    private void initData() {
        // Extras are keyed by each enum's simple class name. Without the Google Play flag, a
        // missing PaymentType extra makes the switch below throw NullPointerException, as Java
        // does for a switch on a null enum.
        this.paymentType = (PaymentType) getIntent().getSerializableExtra(PaymentType.class.getSimpleName());
        rechargeCategory = (RechargeCategory) getIntent().getSerializableExtra(RechargeCategory.class.getSimpleName());
        isGooglePlayInstruction = getIntent().getBooleanExtra("google_play_instruction", false);
        if (!isGooglePlayInstruction) {
            switch (paymentType) {
                case BTPN:
                    selectedChannel = PaymentChannelController.getInstance().findChannelByPaymentType(PaymentType.BTPN);
                    // BTPN formats its title through AppController resources rather than the
                    // activity's own getString.
                    title = String.format(
                            AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                            AppController.getInstance().getString(R.string.payment_option_btpn_wow)
                    );
                    break;
                case VA_BRI:
                    title = getString(R.string.payment_instruction_how_to_pay_label_bri);
                    break;
                case VA_BNI:
                    // The format argument is the name of a different constant. For example,
                    // PaymentType.BNI.name() inserts "BNI" into the how-to-pay label, not
                    // "VA_BNI".
                    title = String.format(getString(R.string.payment_instruction_how_to_pay_label), PaymentType.BNI.name());
                    break;
                case VA_MANDIRI:
                    title = String.format(getString(R.string.payment_instruction_how_to_pay_label), PaymentType.MANDIRI.name());
                    break;
                case VA_BCA:
                    title = String.format(getString(R.string.payment_instruction_how_to_pay_label), PaymentType.BCA.name());
                    break;
                case JNE:
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                            getResources().getString(R.string.payment_option_jne));
                    break;
                case ALFA_MART:
                    selectedChannel = PaymentChannelController.getInstance().findChannelByPaymentType(PaymentType.ALFA_MART);
                    // Reassigned to "alfamart" here so the ALFA_MART title and the later store
                    // search use the same keyword.
                    martKeyword = "alfamart";
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label), martKeyword);
                    break;
                case LAWSON:
                    selectedChannel = PaymentChannelController.getInstance().findChannelByPaymentType(PaymentType.LAWSON);
                    // The channel name becomes both the search keyword and the title argument, so
                    // the lookup above must return a channel.
                    martKeyword = selectedChannel.getName();
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label), martKeyword);
                    break;
                case DAN_DAN:
                    selectedChannel = PaymentChannelController.getInstance().findChannelByPaymentType(PaymentType.DAN_DAN);
                    martKeyword = selectedChannel.getName();
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label), martKeyword);
                    break;
                case AGEN_CASH:
                    String distributorName = getString(R.string.alfamart_instruction_agen_cash_how_to_pay_label);
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label), distributorName);
                    break;
                case AGEN_46:
                    title = String.format(getString(R.string.transaction_history_instruction_how_to_pay_instruction_label), getString(R.string.alfamart_instruction_agen46_label));
                    break;
                default:
                    // Unknown types get an empty title, and populateInstructions adds no content
                    // for them either.
                    title = "";
                    break;
            }
        } else {
            // For Google Play this header is the title. addGooglePlayInstructionViews later shows
            // it on screen with " ?" appended.
            title = getResources().getString(R.string.label_google_play_instruction_header);
        }
    }

    private void setupToolbar() {
        toolbarView = (ToolbarView) findViewById(R.id.toolbar_view_how_payment_instruction);
        toolbarView.setToolbarTitle(title);
    }

    private void bindInstructionViews() {
        instructionsContainer = (LinearLayout) findViewById(R.id.ly_instructions_payment_instructions);
        titleText = (CustomTextView) findViewById(R.id.how_to_pay_title_payment_instructions);
        titleContainer = (LinearLayout) findViewById(R.id.ll_instruction_title_container);
        stepsRecycler = (RecyclerView) findViewById(R.id.rcv_steps_payment_instructions);
        bindAlfamartBanner();
    }

    private void bindAlfamartBanner() {
        alfamartBanner = (RelativeLayout) findViewById(R.id.rl_view_alfamart_stores_banner);
        findStoresText = (CustomTextView) findViewById(R.id.tv_find_alfamart_stores);
        bannerLogo = (ImageView) findViewById(R.id.alfa_logo);
        // Tapping the banner starts the permission, GPS and search chain. The banner is visible
        // only when updateBannerVisibility finds a matching channel.
        alfamartBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocationSearch();
            }
        });
    }

    private void updateContent() {
        // Set before populateInstructions, because the Google Play path overwrites this text and
        // the steps path hides its container.
        titleText.setText(title);
        populateInstructions();
        updateBannerVisibility();
    }

    private void updateBannerVisibility() {
        // Shown only when a channel was chosen and its payment mode equals the ALFA or BTPN mode
        // string, ignoring case. Otherwise the banner is GONE and takes no space.
        if (selectedChannel != null &&
                (selectedChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.ALFA.getMode()) || selectedChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.BTPN.getMode()))) {
            alfamartBanner.setVisibility(View.VISIBLE);
            // The find-store label is formatted with the channel name, so LAWSON and DAN_DAN show
            // their own names.
            findStoresText.setText(String.format(getString(R.string.find_alfamart_store), selectedChannel.getName()));
            // Only BTPN swaps the logo. Other modes keep whatever image the layout defines.
            if (selectedChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.BTPN.getMode())) {
                bannerLogo.setImageResource(R.mipmap.find_btpn_wow_agents);
            }
        } else {
            alfamartBanner.setVisibility(View.GONE);
        }
    }

    private void addVaInstructionViews() {
        // The list is shared by every listener created in the loop, so each callback can check its
        // sibling views.
        final ArrayList<InstructionView> views = new ArrayList<>();

        for (final VaInstruction instruction : getVaInstructions()) {
            InstructionView instructionView = new InstructionView(this);
            instructionView.setData(instruction);
            // Each view carries its source VaInstruction as its tag.
            instructionView.setTag(instruction);
            instructionsContainer.addView(instructionView);
            views.add(instructionView);
            instructionView.setOnInstructionViewListener(new InstructionView.InstructionViewListener() {
                @Override
                public void onInstructionViewExpanded(InstructionView instructionView) {
                    // Expand and collapse both call the same check. It scans every sibling view in
                    // the list except the one that fired.
                    hasOtherExpanded(views, instructionView);
                }

                @Override
                public void onInstructionViewCollapsed(InstructionView instructionView) {
                    hasOtherExpanded(views, instructionView);
                }
            });
        }
    }

    private void addGooglePlayInstructionViews() {
        // Appends " ?" to the title, so a title "X" is displayed as "X ?".
        titleText.setText(title + " ?");
        // The Google Play layout gets its own title margins through AyoUtils, unlike the VA path.
        AyoUtils.setViewMargins(titleContainer, 25, 15, 22, 0);
        final ArrayList<InstructionView> views = new ArrayList<>();

        // Redeem options come from the stored extra data. Each getter in this chain must return
        // non-null for the loop to run.
        for (final RedeemOptionsGooglePlay instruction : AppPreferences.getBaseExtraData().getExtraData().getGooglePlayData().getHowToRedeem().getRedeemOptions()) {
            InstructionView instructionView = new InstructionView(this);
            instructionView.setTag(instruction);
            instructionView.setData(instruction);
            instructionsContainer.addView(instructionView);
            views.add(instructionView);
            instructionView.setOnInstructionViewListener(new InstructionView.InstructionViewListener() {
                @Override
                public void onInstructionViewExpanded(InstructionView instructionView) {
                    hasOtherExpanded(views, instructionView);
                }

                @Override
                public void onInstructionViewCollapsed(InstructionView instructionView) {
                    hasOtherExpanded(views, instructionView);
                }
            });
        }
    }

    private void populateInstructions() {
        if (!isGooglePlayInstruction) {
            // Retail and agent types render as a step list, and the four VA banks render as
            // expandable views. Any other type adds nothing, so the instructions area stays empty.
            switch (paymentType) {
                case BTPN:
                case JNE:
                case ALFA_MART:
                case LAWSON:
                case DAN_DAN:
                case AGEN_CASH:
                case AGEN_46:
                    setupStepsList();
                    break;
                case VA_BRI:
                case VA_BNI:
                case VA_MANDIRI:
                case VA_BCA:
                    addVaInstructionViews();
                    break;
                default:
                    //Do nothing
                    break;
            }
        } else {
            addGooglePlayInstructionViews();
        }

    }

    private void setupStepsList() {
        // The title row and the expandable container are hidden, and the recycler alone shows the
        // content. The adapter receives the title directly.
        titleContainer.setVisibility(View.GONE);
        stepsRecycler.setNestedScrollingEnabled(false);
        instructionsContainer.setVisibility(View.GONE);
        // A vertical linear manager with auto-measure lets the recycler size itself to its
        // content, since nested scrolling is disabled.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        stepsRecycler.setLayoutManager(layoutManager);

        // The payment type is mapped to a channel type, and that channel's instructions supply the
        // step groups.
        PaymentChannelType paymentChannelType = PaymentChannelType.getPaymentChannelType(paymentType);

        // The null inserted below goes into the list returned by ModelMapper.deepCopySteps, not
        // into the list object held by the controller's channel.
        ArrayList<ArrayList<ReferralInstructionStep>> steps = ModelMapper.deepCopySteps(
                PaymentChannelController.getInstance().findChannelByType(paymentChannelType).getInstructions().getSteps()
        );

        // Index 0 holds null and each real step group moves up one place. For example, two groups
        // become [null, group1, group2].
        steps.add(0, null);
        ReferralInstructionAdapter instructionAdapter = new ReferralInstructionAdapter(this, steps, createStepsMetaInfo(), title);
        stepsRecycler.setAdapter(instructionAdapter);
        stepsRecycler.setNestedScrollingEnabled(false);
        // The root container gets a white background on the steps path only.
        findViewById(R.id.container).setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        // Each side gets 16, converted from dp by applyMargins.
        applyMargins(stepsRecycler, 16, 16, 16, 16);
    }

    private MetaInfo createStepsMetaInfo() {
        // Fixed text styling passed to the adapter: size 16, medium style, color #333333.
        MetaInfo metaInfo = new MetaInfo();
        metaInfo.setFontSize(16);
        metaInfo.setType("text");
        metaInfo.setTypeStyle("medium");
        metaInfo.setTextColor("#333333");
        return metaInfo;
    }

    private boolean hasOtherExpanded(ArrayList<InstructionView> views, InstructionView instructionView) {
        boolean hasOtherExpanded = false;
        // Views are compared by reference, so the caller's view is skipped. For example, with
        // three views where the second is expanded, toggling the first returns true, and toggling
        // the second returns false if no other view is open.
        for (int i = 0; i < views.size(); i++) {
            if (instructionView != views.get(i)) {
                if (views.get(i).isExpanded()) {
                    if (!hasOtherExpanded) {
                        hasOtherExpanded = true;
                    }
                }
            }
        }
        return hasOtherExpanded;
    }

    private List<VaInstruction> getVaInstructions() {
        List<VaInstruction> vaInstructions;
        // All four VA lists come from the module content stored in AppPreferences.
        ModuleContent moduleContent = AppPreferences.getBaseExtraData().getExtraData().getModuleContent();

        switch (paymentType) {
            case VA_BRI:
                vaInstructions = moduleContent.getBriVA();
                break;
            case VA_BNI:
                vaInstructions = moduleContent.getBniVA();
                break;
            case VA_MANDIRI:
                vaInstructions = moduleContent.getMandiriVA();
                break;
            case VA_BCA:
                vaInstructions = moduleContent.getBcaVA();
                break;
            default:
                // Non-VA types get an empty list, so the loop in addVaInstructionViews adds no
                // views.
                vaInstructions = new ArrayList<>();
                break;
        }

        return vaInstructions;
    }

    private void applyMargins(View view, int left, int top, int right, int bottom) {
        // Callers pass dp values, and each side is converted to pixels separately before it is
        // applied.
        int dpLeft = DeviceUtils.dpToPixels(left);
        int dpTop = DeviceUtils.dpToPixels(top);
        int dpRight = DeviceUtils.dpToPixels(right);
        int dpBottom = DeviceUtils.dpToPixels(bottom);

        // Margins change only when the view's layout params support them. Otherwise the view is
        // left as it is.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(dpLeft, dpTop, dpRight, dpBottom);
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so no search and no store list follow.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                // location permission request
                case 107:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        searchWithLocation();
                    } else {
                        openStoresList((PlacesResponse) null, (BTPNWowAgentListResponse) null);
                    }
                    break;
            }
        }
    }

    private void startLocationSearch() {
        // A new tracker is made on every tap before the permission check, because
        // searchWithLocation reads it on both the direct path and the permission callback path.
        gpsTracker = new GPSTracker(this);
        gpsTracker.initLocation();
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        // Both coarse and fine location must already be granted to skip the request dialog.
        if (DeviceUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                DeviceUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            searchWithLocation();
        } else {
            DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 107);
        }
    }

    private void searchWithLocation() {
        // Without a location fix, the store list still opens, but with no results.
        if (gpsTracker.isLocationAvailable()) {
            gpsTracker.getLocation();
            // selectedChannel is non-null here because this path starts only from the banner,
            // which is visible only when a channel was found.
            searchByChannel(selectedChannel);
        } else {
            openStoresList((PlacesResponse) null, (BTPNWowAgentListResponse) null);
        }
    }

    private void searchByChannel(Channel channel) {
        // Only Alfamart retail and BTPN Wow channel types start a search. Other types return
        // without showing anything.
        if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART) {
            searchAlfamartPlaces();
        } else if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW) {
            searchBtpnAgents();
        }
    }

    private void searchBtpnAgents() {
        // Progress shows before the request and is hidden in both the success and error callbacks.
        showProgress(null);
        // Coordinates are passed as strings made with String.valueOf from the tracker's values.
        new AgentLocationRequest(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()), new ResponseListener<BTPNWowAgentListResponse>() {
            @Override
            public void onSuccessfulResponse(BTPNWowAgentListResponse responseObject) {
                hideProgress();
                handleBtpnAgents(responseObject);
            }

            @Override
            public void onErrorResponse(int actionId, ErrorVo errorVo) {
                hideProgress();
                // The server message is used when present. Otherwise the generic error string is
                // shown in the snackbar.
                if (errorVo != null && errorVo.getMessage() != null) {
                    SnackbarHelper.showMessage(findViewById(R.id.container), errorVo.getMessage(),
                            getResources().getString(R.string.okay), null);
                } else {
                    SnackbarHelper.showMessage(findViewById(R.id.container), getResources().getString(R.string.error_something_wrong),
                            getResources().getString(R.string.okay), null);
                }
            }
        }).execute();
    }

    private void handleBtpnAgents(BTPNWowAgentListResponse btpnWowAgentListResponse) {
        // The list opens only when data exists and holds at least one location. An empty result
        // opens no screen and shows no message.
        if (btpnWowAgentListResponse != null && btpnWowAgentListResponse.getData() != null &&
                btpnWowAgentListResponse.getData().getLocations().size() > 0) {
            openStoresList(null, btpnWowAgentListResponse);
        }
    }

    private void searchAlfamartPlaces() {
        showProgress(null);
        // The keyword, which is "alfamart" or a channel name, is sent together with the raw
        // latitude and longitude.
        new NearbyPlacesRequest(martKeyword, gpsTracker.getLatitude(), gpsTracker.getLongitude(), new PlacesResponseListener() {
            @Override
            public void onSuccessListener(PlacesResponse placesResponse) {
                // With results, distances from the current location are computed before the list
                // opens. With none, a snackbar naming the keyword is shown.
                if (placesResponse.getResults().size() > 0) {
                    placesResponse.calculateDistance(gpsTracker.getLocation());
                    openStoresList(placesResponse, null);
                } else {
                    SnackbarHelper.showMessage(findViewById(R.id.container), String.format(getString(R.string.alfamart_no_places_found), martKeyword),
                            getResources().getString(R.string.okay), null);
                }
                // Progress is hidden after either branch has run.
                hideProgress();
            }

            @Override
            public void onErrorListener(String message) {
                SnackbarHelper.showMessage(findViewById(R.id.container), message,
                        getResources().getString(R.string.okay), null);
                hideProgress();
            }
        }).execute();
    }

    private void openStoresList(PlacesResponse placesResponse, BTPNWowAgentListResponse btpnWowAgentListResponse) {
        // The keyword and the channel, serialized as JSON, are always sent. Each response is added
        // only when non-null, keyed by its class name, which the receiving screen must read back
        // with the same keys.
        Intent intent = new Intent(this, AlfaMartStoresListActivity.class);
        intent.putExtra("mart_search_keyword", martKeyword);
        intent.putExtra(Channel.class.getName(), new Gson().toJson(selectedChannel));
        if (placesResponse != null) {
            intent.putExtra(PlacesResponse.class.getName(), new Gson().toJson(placesResponse));
        }

        if (btpnWowAgentListResponse != null) {
            intent.putExtra(BTPNWowAgentListResponse.class.getName(), new Gson().toJson(btpnWowAgentListResponse));
        }
        startActivity(intent);
    }
}
