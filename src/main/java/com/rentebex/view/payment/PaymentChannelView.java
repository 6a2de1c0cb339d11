/*
 * Renders one payment-method row on the payment selection screen and decides whether it can be
 * tapped. setData binds a Channel and a listener, then updateChannelState works out the subtitle,
 * the enabled state and, for the two retail channel types, a store-search panel.
 * onPromoCodeApplied reruns that work whenever a PaymentDetailData event arrives on the
 * RequestController bus. For retail rows, tapping the find-stores text runs a permission check,
 * then GPS tracking, then a nearby search whose first result fills the nearest-store panel. The
 * busRegistered and busUnregisteredOnDetach flags coordinate bus registration across the
 * constructors, attach, detach and child removal.
 */
package com.rentebex.view.payment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.location.GPSTracker;
import com.rentebex.controller.payment.PaymentChannelController;
import com.rentebex.controller.payment.RequestController;
import com.rentebex.location.AgentLocationRequest;
import com.rentebex.location.NearbyPlacesRequest;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.listeners.PlacesResponseListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.category.ExcludePaymentChannelDetail;
import com.rentebex.model.location.Place;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.model.location.btpnwow.BTPNWowAgent;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;
import com.rentebex.model.payment.PaymentDetailData;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.Meta;
import com.rentebex.model.payment.firebase.Status;
import com.rentebex.model.user.suspended.SuspendedModule;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.BasePaymentSelectionActivity;
import com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

/**
 * A row that is itself the click target through onClick. Every instance subscribes to the same
 * bus, so the waiting flags decide which row reacts to a shared location event.
 */
public class PaymentChannelView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private RequestManager imageLoader;
    private RelativeLayout paymentChannelContainer, bannerContainer, locationContainer, nearestStoreContainer;
    private LinearLayout storesInfoContainer, findStoreContainer;
    private CustomTextView titleText, subTitleText, noteText, bannerText, nearestStoreName,
            nearestStoreMessage, storeAddressText, findStoresButtonText, suspendedMessage;
    private ImageView logoImage, rightArrowImage;
    private CustomButton payButton;
    private NetworkImageView bannerLogo;
    private View topLayer, rightLayer;
    private Channel channel;
    private PaymentChannelListener listener;
    /**
     * Set from each PaymentDetailData event. While true, a WALLET row stays disabled whatever its
     * balance.
     */
    private boolean isSplitChecked;
    private BaseActivity activity;
    private GPSTracker gpsTracker;
    /**
     * Last nearby-search result for a RETAIL_ALFAMART row. Non-null with results means the
     * find-stores text opens the list instead of searching again.
     */
    private PlacesResponse placesResponse;
    /**
     * Last agent list for a RETAIL_BTPN_WOW row. It is stored only when it holds at least one
     * location.
     */
    private BTPNWowAgentListResponse btpnWowAgentList;
    /**
     * True while this row has sent the user to the location-source settings. It keeps
     * startLocationTracking from opening that screen again and lets the bus event resume this row.
     */
    private boolean waitingForLocationSettings;
    /**
     * True after this row asked for the runtime permissions, so that only this row answers the
     * later grant event.
     */
    private boolean waitingForLocationPermission;
    /**
     * Search keyword passed to NearbyPlacesRequest and the stores-list screen. It is also
     * formatted into the progress and no-results messages.
     */
    private String martKeyword = "alfamart";
    private String btpnKeyword = "BTPN Wow Agents ";
    /**
     * Whether this view is currently subscribed on the RequestController bus. Every register and
     * unregister call updates it so an unregister is not issued twice.
     */
    private boolean busRegistered;
    /**
     * Set only when a detach unregistered the view. It tells onAttachedToWindow to subscribe
     * again.
     */
    private boolean busUnregisteredOnDetach;

    /**
     * Registration happens here and in the two-argument constructor, after the shared
     * three-argument constructor returns. The three-argument constructor on its own does not
     * register.
     */
    public PaymentChannelView(Context context) {
        this(context, null, 0);
        RequestController.getInstance().register(this);
        busRegistered = true;
    }

    public PaymentChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        RequestController.getInstance().register(this);
        busRegistered = true;
    }

    /**
     * All constructors end here. It inflates the layout and makes a tap anywhere on the row call
     * onClick.
     */
    public PaymentChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOnClickListener(this);
        initData();
        initViews();
    }

    private void initData() {
        imageLoader = Glide.with(mContext);
    }

    private void initViews() {
        // Inflated with attachToRoot false so the views can be looked up before the tree is added
        // to this layout at the end of initViews.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.payment_channel_view, PaymentChannelView.this, false);
        paymentChannelContainer = itemView.findViewById(R.id.payment_channel_container);
        titleText = itemView.findViewById(R.id.tv_title_payment_channel);
        subTitleText = itemView.findViewById(R.id.tv_sub_title_payment_channel);
        noteText = itemView.findViewById(R.id.ctv_payment_channel_note);
        logoImage = itemView.findViewById(R.id.iv_logo_payment_channel);
        rightArrowImage = itemView.findViewById(R.id.iv_right_arrow_payment_channel);
        payButton = itemView.findViewById(R.id.btn_pay_channel_view);
        bannerLogo = itemView.findViewById(R.id.iv_banner_logo_payment_channel);
        bannerText = itemView.findViewById(R.id.tv_banner_text_payment_channel);
        bannerContainer = itemView.findViewById(R.id.rl_payment_banner_payment_channel);
        topLayer = itemView.findViewById(R.id.top_layer_payment_channel);
        rightLayer = itemView.findViewById(R.id.right_layer_payment_channel);
        locationContainer = itemView.findViewById(R.id.location_container_payment_channel);
        storesInfoContainer = itemView.findViewById(R.id.stores_locations_info_container_payment_channel);
        findStoreContainer = itemView.findViewById(R.id.find_store_container_payment_channel);
        nearestStoreContainer = itemView.findViewById(R.id.nearest_store_container_payment_channel);
        nearestStoreMessage = itemView.findViewById(R.id.ctv_nearest_store_message);
        nearestStoreName = itemView.findViewById(R.id.tv_nearest_store_name_payment_channel);
        storeAddressText = itemView.findViewById(R.id.tv_store_address_payment_channel);
        findStoresButtonText = itemView.findViewById(R.id.tv_find_now_or_check_all_payment_channel);
        suspendedMessage = itemView.findViewById(R.id.tv_suspended_message);

        payButton.setOnClickListener(this);
        // Opens a map for the first stored result of the row's type. The guards require a
        // non-empty list, so the URL builders can read element 0. Taps before any search do
        // nothing.
        nearestStoreContainer.setOnClickListener(view -> {
            if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART && placesResponse != null && placesResponse.getResults().size() > 0) {
                openUrl(getAlfamartStoreLocationUrl());
            } else if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW && (btpnWowAgentList != null && btpnWowAgentList.getData() != null && btpnWowAgentList.getData().getLocations().size() > 0)) {
                openUrl(getBtpnWowAgentLocationUrl());
            }
        });
        // The empty listener makes this container clickable, so taps on it are consumed here and
        // do not fall through to the row's onClick.
        locationContainer.setOnClickListener(view -> {
        });
        // The same text acts as find-now before a search and see-all after one. When results exist
        // it opens the list; otherwise it starts the permission, GPS and search chain.
        findStoresButtonText.setOnClickListener(view -> {
            // Open stores list
            if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART && placesResponse != null && placesResponse.getResults().size() > 0) {
                openStoresListScreen(placesResponse);
            } else if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW && (btpnWowAgentList != null && btpnWowAgentList.getData() != null && btpnWowAgentList.getData().getLocations().size() > 0)) {
                openStoresListScreen(placesResponse);
            } else {
                checkLocationPermission();
            }
        });
        addView(itemView);
    }

    /**
     * Fields are assigned first because updateChannelState, showSuspendedState and the click
     * handlers all read channel, activity and listener.
     */
    public void setData(BasePaymentSelectionActivity activity, Channel channel, PaymentChannelListener listener) {
        this.activity = activity;
        this.channel = channel;
        this.listener = listener;

        titleText.setText(this.channel.getName());
        imageLoader.load(this.channel.getLogoImage()).placeholder(BitmapUtils.placeholderOptions(R.mipmap.promotion)).dontAnimate().into(logoImage);

        // Only WALLET rows show the pay button and use a smaller title size. Its enabled state
        // follows setChannelDisabled.
        if (channel.getPaymentChannelType() == PaymentChannelType.WALLET) {
            payButton.setVisibility(VISIBLE);
            titleText.setTextSize(12);
        } else {
            payButton.setVisibility(GONE);
        }
        updateChannelState(this.channel);
        setupBanner(this.channel);
    }

    /**
     * Looks up a suspension entry by the channel type's code in the stored user's map, so user
     * data must be present. With no entry it changes nothing. With one it hides the title, shows
     * the decoded HTML description and disables the row.
     */
    public void showSuspendedState() {
        SuspendedModule suspendedModule = AppPreferences.getUserData().getSuspendedModuleHashMap().get(channel.getPaymentChannelType().getCode());

        if (suspendedModule != null) {
            titleText.setVisibility(GONE);
            noteText.setVisibility(VISIBLE);
            suspendedMessage.setVisibility(VISIBLE);
            noteText.setText(AppController.getInstance().getString(R.string.ayosaldo_suspended).toUpperCase());
            String message = AyoUtils.decodeUnicodeEscapes(suspendedModule.getDescription());
            suspendedMessage.setHtmlText(message);
            suspendedMessage.setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_f8f8f8));
            subTitleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
            noteText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
            setChannelDisabled(true);
        }
    }

    /**
     * Called for every channel despite the parameter name. Without banner info, or when hasBanner
     * is false, the banner container is hidden. The bgColor string goes to Color.parseColor, so it
     * must be a colour string that method accepts.
     */
    private void setupBanner(Channel alfamartChannel) {
        if (alfamartChannel.getBannerInfo() != null && alfamartChannel.getBannerInfo().hasBanner()) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setBackgroundColor(Color.parseColor(alfamartChannel.getBannerInfo().getBgColor()));
            bannerText.setText(alfamartChannel.getBannerInfo().getText());
            bannerLogo.loadImage(alfamartChannel.getBannerInfo().getLogo(), R.mipmap.promotion);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        // Keeps the two overlay views drawn above the banner, which may have just become visible.
        topLayer.bringToFront();
        rightLayer.bringToFront();
    }

    /**
     * Later steps can override earlier ones. The enabled state from the status and range checks
     * can be replaced by an exclusion, and then by a wallet suspension. Example: a WALLET row that
     * is enabled by its balance but excluded with isActive false ends up disabled.
     * showStoreSearchPanel runs after all of these because it reads the settled isClickable and
     * isEnabled.
     */
    public void updateChannelState(Channel channel) {
        this.channel = channel;
        if (channel.isPaymentStatusEnabled()) {
            // Out of range, the subtitle shows the server's range error, and neither the status
            // name nor the note is applied.
            if (channel.isPayableAmountInMinMaxRange()) {
                showPayableAmount();
                showChannelStatus();
                showSubTitle();
            } else {
                subTitleText.setText(channel.getMinMaxRangeError());
                setChannelDisabled(true);
            }
        } else {
            setChannelDisabled(true);
            showChannelStatus();
            showSubTitle();
        }

        // An exclusion decides the enabled state on its own. It can re-enable a row that the
        // amount or status checks had disabled.
        if (channel.isExcluded()) {
            ExcludePaymentChannelDetail excludeDetail = channel.getExcludePaymentChannelDetail();
            // An inactive exclusion greys the row out; an active one leaves it clickable.
            setChannelDisabled(!excludeDetail.isActive());

            String statusDescription;
            /** Set appropriate status text based on language settings **/
            if (mContext.getString(R.string.locale).equalsIgnoreCase(mContext.getString(R.string.locale_language_english))) {
                statusDescription = excludeDetail.getStatusTextEN();
            } else {
                statusDescription = excludeDetail.getStatusTextID();
            }

            // Without a server text, the row shows a generic unavailable message in bold red. Meta
            // styling is applied only to server-supplied text.
            if (TextUtils.isEmpty(statusDescription)) {
                subTitleText.setText(mContext.getString(R.string.payment_channel_unavailable));
                subTitleText.setTypeface(FontManager.robotoBold);
                subTitleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.red_FFD0021B));
            } else {
                subTitleText.setText(statusDescription);
                if (excludeDetail.getMeta() != null) {
                    applyMetaStyle(excludeDetail.getMeta(), statusDescription);
                }
            }
        } else if (channel.getPaymentChannelType() == PaymentChannelType.OTHER) {
            setChannelDisabled(true);
        }

        // The store panel exists only for the two retail types. It is refreshed on every state
        // update, which resets any nearest-store result that was shown.
        if (this.channel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART
                || this.channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW) {
            showStoreSearchPanel(this.channel);
        }

        User user = AppPreferences.getUserData();

        // Suspension is applied last so it wins over every earlier enabled state, and only WALLET
        // rows are affected.
        if (user != null && user.getSuspended() != null) {
            if (user.getSuspended().getStatus() && (this.channel.getPaymentChannelType() == PaymentChannelType.WALLET))
                showSuspendedState();
        }
    }


    /**
     * Styles the subtitle from server meta. typeStyle may be bold, italic, medium or normal; any
     * other value keeps the current typeface. A positive fontSize replaces the size. An html type
     * re-renders the text as HTML. A non-empty textColor must be a string Color.parseColor
     * accepts.
     */
    private void applyMetaStyle(Meta meta, String statusDescription) {
        if (meta.getTypeStyle() != null && meta.getTypeStyle().equalsIgnoreCase("bold")) {
            subTitleText.setTypeface(FontManager.robotoBold);
        }
        if (meta.getTypeStyle() != null) {
            switch (meta.getTypeStyle()) {
                case "bold":
                    subTitleText.setTypeface(FontManager.robotoBold);
                    break;
                case "italic":
                    subTitleText.setTypeface(FontManager.robotoItalic);
                    break;
                case "medium":
                    subTitleText.setTypeface(FontManager.robotoMedium);
                    break;
                case "normal":
                    subTitleText.setTypeface(FontManager.robotoRegular);
                    break;
            }
        }
        if (meta.getFontSize() > 0) {
            subTitleText.setTextSize(2, Float.valueOf(String.valueOf(meta.getFontSize())));
        }
        if (!TextUtils.isEmpty(meta.getType()) && meta.getType().equalsIgnoreCase("html")) {
            subTitleText.setHtmlText(statusDescription);
        }
        if (!TextUtils.isEmpty(meta.getTextColor())) {
            subTitleText.setTextColor(Color.parseColor(meta.getTextColor()));
        }
    }

    /**
     * A WALLET row shows the user's balance and is enabled only if that balance covers the final
     * price and no split payment is active. Example: price 75000 with balance "50000" gives 75000
     * > 50000, so the row is disabled; with balance "80000" it is enabled. Other types show the
     * formatted total and are always enabled here.
     */
    private void showPayableAmount() {
        if (channel.getPaymentChannelType() == PaymentChannelType.WALLET) {
            subTitleText.setText(AyoUtils.formatCurrency(AppPreferences.getUserData().getWalletAmount()));
            subTitleText.setTextSize(16);
            subTitleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.black_333333));
            if (isSplitChecked) {
                // split payment is active
                setChannelDisabled(true);
            } else {
                // The stored wallet amount is a string and must parse as a long for this
                // comparison.
                if (channel.getFinalPayableProductPrice() <= Long.parseLong(AppPreferences.getUserData().getWalletAmount())) {
                    setChannelDisabled(false);
                } else {
                    setChannelDisabled(true);
                }
            }
        } else {
            subTitleText.setText(String.format(mContext.getString(R.string.total_payment), AyoUtils.formatLongAmount(channel.getFinalPayableProductPrice())));
            setChannelDisabled(false);
        }
    }

    /**
     * A non-active status with a name replaces the subtitle with that name in the status colour,
     * in bold. Otherwise non-wallet rows get the default text colour back, and wallet rows keep
     * the black set by showPayableAmount.
     */
    private void showChannelStatus() {
        // show status name in its color when the channel is not active
        if (channel.getStatus().getStatusType() != Status.ChannelStatusType.ACTIVE && !TextUtils.isEmpty(channel.getStatus().getName())) {
            subTitleText.setText(channel.getStatus().getName());
            subTitleText.setTextColor(Color.parseColor(channel.getStatus().getColorCode()));
            subTitleText.setTypeface(FontManager.robotoBold);
        } else if (channel.getPaymentChannelType() != PaymentChannelType.WALLET) {
            subTitleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
        }
    }

    /**
     * The note line appears only when the status carries subtitle text. Its colour changes only if
     * a colour code is also given; otherwise it keeps its current colour.
     */
    private void showSubTitle() {
        if (!TextUtils.isEmpty(channel.getStatus().getSubTitleText())) {
            noteText.setVisibility(VISIBLE);
            noteText.setText(channel.getStatus().getSubTitleText());
            if (!TextUtils.isEmpty(channel.getStatus().getSubTitleColorCode())) {
                noteText.setTextColor(Color.parseColor(channel.getStatus().getSubTitleColorCode()));
            }
        } else {
            noteText.setVisibility(GONE);
        }
    }

    /**
     * Changes clickability and enabled state together, so showStoreSearchPanel can test either
     * one. Disabled rows get 60% opacity on the logo and subtitle, a grey background, no arrow and
     * a disabled pay button.
     */
    public void setChannelDisabled(boolean isDisabled) {
        if (isDisabled) {
            setClickable(false);
            setEnabled(false);
            logoImage.setAlpha(0.6f);
            subTitleText.setAlpha(0.6f);
            rightArrowImage.setVisibility(GONE);
            titleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
            paymentChannelContainer.setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_f8f8f8));
            payButton.setEnabled(false);
        } else {
            setClickable(true);
            setEnabled(true);
            logoImage.setAlpha(1.0f);
            subTitleText.setAlpha(1.0f);
            rightArrowImage.setVisibility(VISIBLE);
            titleText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.primaryHeader));
            paymentChannelContainer.setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.white));
            payButton.setEnabled(true);
        }
    }

    /**
     * For an enabled row, resets the panel to its find-stores state and hides any nearest-store
     * result. For a RETAIL_BTPN_WOW row it also fills the message with the channel name. A
     * disabled row hides the whole location area.
     */
    private void showStoreSearchPanel(Channel channel) {
        if (isClickable() || isEnabled()) {
            locationContainer.setVisibility(VISIBLE);
            findStoreContainer.setVisibility(VISIBLE);
            storesInfoContainer.setVisibility(VISIBLE);
            nearestStoreContainer.setVisibility(GONE);
            if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW) {
                nearestStoreMessage.setText(String.format(AppController.getInstance().getString(R.string.find_alfamart_store), this.channel.getName()));
            }
            findStoresButtonText.setText(getContext().getString(R.string.payment_channel_find_stores_now));
        } else {
            locationContainer.setVisibility(GONE);
        }
    }

    /**
     * Needs both location permissions to go straight to tracking. If the system suggests a
     * rationale, it only offers a link to this app's settings page. Otherwise it asks for both
     * permissions and waits for the bus event.
     */
    private void checkLocationPermission() {
        if (DeviceUtils.hasPermission(ACCESS_COARSE_LOCATION) && DeviceUtils.hasPermission(ACCESS_FINE_LOCATION)) {
            /** Already Permission Granted */
            waitingForLocationSettings = false;
            startLocationTracking();

        } else if (DeviceUtils.shouldShowRequestPermissionRationale(activity, ACCESS_COARSE_LOCATION)
                || DeviceUtils.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
            // This branch sets no waiting flag, so coming back from the app settings does not
            // resume the search. The user must tap find-stores again.
            String rationale = "Location Permission allows us to get your current location. Please allow this permission in App Settings.";
            SnackbarHelper.showSnackbarWithAction(activity.findViewById(R.id.container_payment_options), rationale, "ok", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });
        } else {
            // Marks this row as the one waiting, because every row on the screen receives the same
            // grant event.
            waitingForLocationPermission = true;
            DeviceUtils.requestPermissions(activity, new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, 107);
        }
    }

    /**
     * Delivered by the Otto bus once the activity is granted location (request 107) or is back from
     * the location settings (request 1035): the row that asked for them goes on to find its stores.
     */
    @Subscribe
    public void onLocationPermissionGranted(String event) {
        // Rows that did not start a permission or settings request ignore the event. The settings
        // flag is cleared inside startLocationTracking once a location source is available, not
        // here.
        if ("location_permission_granted".equals(event) && (waitingForLocationPermission || waitingForLocationSettings)) {
            waitingForLocationPermission = false;
            startLocationTracking();
        }
    }

    /**
     * Reuses one tracker per row. When location is available it asks for updates and searches on
     * each result. When it is not, it opens the location settings only if it has not already done
     * so, which avoids stacking settings screens on repeated taps.
     */
    private void startLocationTracking() {
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(activity);
        }
        gpsTracker.initLocation();
        if (gpsTracker.isLocationAvailable()) {
            // onLocationResult runs a new store search every time the tracker delivers a location.
            gpsTracker.requestUpdates(activity, new GPSTracker.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    searchStoresForChannel(channel);
                }

                @Override
                public void onLocationUnavailable() {
                    SnackbarHelper.showSnackbar(activity.findViewById(R.id.container_payment_options),
                            activity.getString(R.string.location_not_found));
                }
            });
            waitingForLocationSettings = false;
        } else {
            if (!waitingForLocationSettings) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 1035);
                waitingForLocationSettings = true;
            }
        }
    }

    /**
     * Chooses the search from this.channel's type, not from the parameter. Types other than the
     * two retail ones do nothing.
     */
    private void searchStoresForChannel(Channel channel) {
        if (this.channel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART) {
            searchAlfamartStores();
        } else if (this.channel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW) {
            searchBtpnWowAgents();

        }
    }

    /**
     * Shows a progress message and searches near the tracker's coordinates. On success it
     * calculates distances from the current location, keeps the response and shows its first
     * result as "name,vicinity". An empty result shows a snackbar instead. Both paths hide the
     * progress.
     */
    private void searchAlfamartStores() {
        activity.showProgress(String.format(activity.getString(R.string.searching_retail_stores), martKeyword));
        new NearbyPlacesRequest(martKeyword, gpsTracker.getLatitude(), gpsTracker.getLongitude(), new PlacesResponseListener() {
            @Override
            public void onSuccessListener(PlacesResponse response) {
                // The response is stored only when it has results, so placesResponse stays null or
                // non-empty and the click guards stay valid.
                if (response.getResults().size() > 0) {
                    response.calculateDistance(gpsTracker.getLocation());
                    placesResponse = response;
                    showNearestStore(
                            placesResponse.getResults().get(0).getName() + "," +
                                    placesResponse.getResults().get(0).getVicinity(), placesResponse.getResults().get(0).getName()
                    );
                } else {
                    SnackbarHelper.showSnackbar(activity.findViewById(R.id.container_payment_options),
                            String.format(activity.getString(R.string.alfamart_no_places_found), martKeyword));
                }
                activity.hideProgress();
            }

            @Override
            public void onErrorListener(String error) {
                activity.hideProgress();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Sends the coordinates as strings. Progress is hidden before the response is handled on both
     * the success and the error path.
     */
    private void searchBtpnWowAgents() {
        activity.showProgress(String.format(activity.getString(R.string.searching_retail_stores), btpnKeyword));
        new AgentLocationRequest(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()),
                new ResponseListener<BTPNWowAgentListResponse>() {
                    @Override
                    public void onSuccessfulResponse(BTPNWowAgentListResponse response) {
                        activity.hideProgress();
                        showBtpnAgents(response);
                    }

                    @Override
                    public void onErrorResponse(int errorCode, ErrorVo error) {
                        activity.hideProgress();
                        // Uses the server's message when one is present; otherwise it shows a
                        // generic error. Both snackbars have an okay action with no handler.
                        if (error != null && error.getMessage() != null) {
                            SnackbarHelper.showSnackbarWithAction(activity.findViewById(R.id.container_payment_options), error.getMessage(), getResources().getString(R.string.okay), null);

                        } else {
                            SnackbarHelper.showSnackbarWithAction(activity.findViewById(R.id.container_payment_options), activity.getResources().getString(R.string.error_something_wrong), getResources().getString(R.string.okay), null);
                        }
                    }
                }).execute();
    }

    /**
     * Stores and shows the list only when it has data and at least one location. The address line
     * is the first agent's distance followed by the btpn_distance_meter suffix, and the name line
     * is that agent's name.
     */
    private void showBtpnAgents(BTPNWowAgentListResponse response) {
        if (response != null && response.getData() != null && response.getData().getLocations().size() > 0) {
            btpnWowAgentList = response;
            showNearestStore(
                    response.getData().getLocations().get(0).getDistance() + activity.getResources().getString(R.string.btpn_distance_meter),
                    response.getData().getLocations().get(0).getAgentName()
            );
        } else {
            SnackbarHelper.showSnackbar(activity.findViewById(R.id.container_payment_options),
                    String.format(activity.getString(R.string.alfamart_no_places_found), btpnKeyword));
        }
    }

    /**
     * Swaps the find-stores block for the nearest-store block and relabels the button as see-all.
     * A null name leaves the previous name text unchanged.
     */
    private void showNearestStore(String vicinity, String name) {
        if (name != null) {
            nearestStoreName.setText(name);
        }
        storeAddressText.setText(vicinity);
        findStoreContainer.setVisibility(GONE);
        nearestStoreContainer.setVisibility(VISIBLE);
        findStoresButtonText.setText(getContext().getString(R.string.payment_channel_see_all_stores));
    }


    /**
     * Runs when any child is removed from this layout. It unregisters without setting
     * busUnregisteredOnDetach, so a later attach does not register again.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (busRegistered) {
            RequestController.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * The first attach does nothing here because the constructor already registered. Only a view
     * that was unregistered by detach subscribes again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (busUnregisteredOnDetach) {
            RequestController.getInstance().register(this);
            busRegistered = true;
            busUnregisteredOnDetach = false;
        }
    }

    /**
     * Unsubscribes while the view is off screen so bus events are not delivered to it, and records
     * that the next attach must register again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (busRegistered) {
            RequestController.getInstance().unregister(this);
            busRegistered = false;
            busUnregisteredOnDetach = true;
        }
    }


    /**
     * If the payment detail already contains this row's channel code, only the listener is told
     * about the duplicate. Otherwise the new price and split flag are applied and the fee is
     * recalculated before updateChannelState, so the refresh reads the updated channel.
     */
    @Subscribe
    public void onPromoCodeApplied(PaymentDetailData paymentDetailData) {
        // update the channel amount for the applied promo code
        if (paymentDetailData.contains(channel.getPaymentChannelCode())) {
            listener.onDuplicateChannel(this, channel);
        } else {
            channel.applyProductPrice(paymentDetailData.getProductPrice());
            isSplitChecked = paymentDetailData.isSplitChecked();
            PaymentChannelController.getInstance().calculateProcessingFee(channel);
            updateChannelState(channel);
        }
    }

    /**
     * Called for taps on the row and on the pay button. A POP_UP status asks for confirmation
     * first; any other status selects the channel at once. A null listener makes the tap a no-op.
     */
    @Override
    public void onClick(View view) {
        if (channel.getStatus().getStatusType() == Status.ChannelStatusType.POP_UP) {
            showStatusPopUp();
        } else {
            if (listener != null) {
                listener.onPaymentChannelSelected(channel);
            }
        }
    }

    /**
     * Only the positive button selects the channel. Negative, dismiss and cancelling by back or
     * outside tap close the dialog without selecting.
     */
    private void showStatusPopUp() {
        final InputDialog inputDialog = InputDialog.newInstanceWithInput(
                channel.getStatus().getName(),
                channel.getStatus().getMessage(),
                mContext.getString(R.string.slow_response_dialog_positive_action),
                mContext.getString(R.string.slow_response_dialog_negative_action), false, ""
        );
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String string) {
                inputDialog.dismiss();
                if (listener != null) {
                    listener.onPaymentChannelSelected(channel);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onDismiss() {
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.show(activity.getSupportFragmentManager(), InputDialog.class.getName());
    }

    /**
     * Passes the channel and whichever result lists exist as Gson JSON. If both lists are
     * non-null, both extras are attached, and the search keyword always comes from martKeyword.
     */
    private void openStoresListScreen(PlacesResponse placesResponse) {
        Intent intent = new Intent(activity, AlfaMartStoresListActivity.class);
        intent.putExtra("mart_search_keyword", martKeyword);
        intent.putExtra("from_payment_channel", true);
        intent.putExtra(Channel.class.getName(), new Gson().toJson(channel));
        if (placesResponse != null) {
            intent.putExtra(PlacesResponse.class.getName(), new Gson().toJson(placesResponse));
        }
        if (btpnWowAgentList != null) {
            intent.putExtra(BTPNWowAgentListResponse.class.getName(), new Gson().toJson(btpnWowAgentList));
        }
        activity.startActivity(intent);
    }

    /**
     * Hands the URL to any activity that handles ACTION_VIEW, for example a browser or maps app.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Builds a Google Maps search URL from the first stored result, so callers must ensure the
     * list is non-empty, as the click handler does. Example: lat -6.2 and lng 106.8 give
     * query=-6.2,106.8, followed by the place id and zoom 12.
     */
    String getAlfamartStoreLocationUrl() {
        Place place = placesResponse.getResults().get(0);

        return new StringBuilder()
                .append("https://www.google.com/maps/search/?api=1")
                .append("&query=")
                .append(place.getGeometry().getLocation().getLat()).append(",")
                .append(place.getGeometry().getLocation().getLng())
                .append("&query_place_id=")
                .append(place.getPlace_id())
                .append("&zoom=12")
                .toString();
    }

    /**
     * Builds the same kind of search URL from the first agent's coordinates only, with no place id
     * or zoom.
     */
    String getBtpnWowAgentLocationUrl() {
        BTPNWowAgent agent = btpnWowAgentList.getData().getLocations().get(0);

        return new StringBuilder()
                .append("https://www.google.com/maps/search/?api=1")
                .append("&query=")
                .append(agent.getLatitude()).append(",")
                .append(agent.getLongitude())
                .toString();
    }

    /**
     * Implemented by the hosting screen. onPaymentChannelSelected follows a tap or a confirmed
     * pop-up, and onDuplicateChannel follows a promo event whose details already contain this
     * channel's code.
     */
    public interface PaymentChannelListener {
        void onPaymentChannelSelected(Channel channel);

        void onDuplicateChannel(PaymentChannelView paymentChannelView, Channel channel);
    }
}
