/*
 * Lets the user pick a property biller, then a tower, floor and unit, and requests that unit's
 * bill before handing the result to the host activity. fetchProperty loads property details for
 * the current biller's first product. On success it preselects the first tower, then applies a
 * saved, chosen or idpel-matched PropertyHistory on top. Picker screens return choices through
 * onActivityResult, and the update*Inputs methods cascade: a new tower clears floor and unit, a
 * new floor clears unit, and the check-bill button is enabled only once a unit is set. A fetched
 * bill becomes a PropertyHistory and a RechargeCategoryFragmentState passed to the host's
 * OnPostpaidFragmentListener.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.instructions.ModelMapper;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.property.Floor;
import com.rentebex.model.property.PropertyData;
import com.rentebex.model.property.PropertyRequest;
import com.rentebex.model.property.StringIdModel;
import com.rentebex.model.property.Tower;
import com.rentebex.model.property.Unit;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.product.InquiryRequest;
import com.rentebex.product.PropertyDetailsRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.product.SelectSingleItemActivity;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.scrollview.HorizontalPropertyView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class PropertyInquiryFragment extends Fragment {
    private RelativeLayout container;
    private CustomInputText propertyNameInput;
    private CustomInputText towerInput;
    private CustomInputText floorInput;
    private CustomInputText unitInput;
    private CustomButton checkBillButton;

    private HorizontalPropertyView propertyView;
    private CustomTextView requestBillText;
    private ProgressBar progressBar;
    private AyoUntungCard ayoUntungCard;

    /**
     * Set in onAttach from the host context; onBillFetched uses it to move to the bill screen.
     */
    private PostpaidFragment.OnPostpaidFragmentListener listener;

    //Business logic
    private PropertyHistory propertyHistory;
    private RechargeCategory rechargeCategory;
    private AyoCategory ayoCategory;
    private Biller biller;
    /**
     * Stays null until the first property fetch succeeds; validateInput and findTowerById treat
     * null as no property loaded.
     */
    private PropertyData propertyData;
    /**
     * The current selection chain. Each child is reset whenever its parent changes.
     * createPropertyHistory and buildPropertyRequest need all three to be non-null.
     */
    private Tower tower;
    private Floor floor;
    private Unit unit;
    /**
     * Taken from the arguments and passed unchanged into the recharge state.
     */
    private Inquiry inquiry;
    /**
     * Compact location text from the arguments. It is matched against tower, floor and unit names
     * when no history is pending.
     */
    private String idpel;
    /**
     * Forwarded to product-selected tracking.
     */
    private String source;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.property_fragment, container, false);
        // readArguments must run before initPropertyView and fetchProperty, because both read
        // biller. bindViews must run before initPropertyView because it fills the inputs.
        readArguments(savedInstanceState);
        bindViews(layout);
        initPropertyView();
        // On a fresh start the history is null, so only the first tower is preselected. After
        // recreation the restored history is reapplied once the data loads.
        fetchProperty(propertyHistory);
        return layout;
    }

    private void initPropertyView() {
        // Shows the first product's name until a successful fetch replaces it with the property
        // name.
        propertyNameInput.getEditText().setText(biller.getProductDetails().get(0).getProductName());
        propertyNameInput.setDisable(false);
        // Tower, floor and unit stay disabled until property data arrives; the fetch success
        // enables only the tower input.
        towerInput.setDisable(true);
        floorInput.setDisable(true);
        unitInput.setDisable(true);

        checkBillButton.setEnabled(false);
        // Recent properties come from preferences. Choosing one looks up its biller in ayoCategory
        // by the history's product id.
        propertyView.setUpData(AppPreferences.getPropertyHistoryData().getPropertyHistoryData(), new HorizontalPropertyView.PropertySelectListener() {
            @Override
            public void onPropertySelected(PropertyHistory propertyHistory) {

                Biller biller = RechargeDataHelper.getInstance().findBillerByProductId(ayoCategory, "" + propertyHistory.getP_id());

                if (biller != null) {
                    // Same biller means the loaded property data already matches, so the history
                    // is applied at once without a new request.
                    if (PropertyInquiryFragment.this.biller.getBillerId().equals(biller.getBillerId())) {
                        PropertyInquiryFragment.this.biller = biller;
                        applyPropertyHistory(propertyHistory);
                    } else {
                        // The biller is replaced first because fetchProperty reads its first
                        // product's pId. The history is kept and applied after the new data loads.
                        PropertyInquiryFragment.this.biller = biller;
                        fetchProperty(propertyHistory);
                    }
                } else {
                    SnackbarHelper.showSnackbar(container, "This property is not available for now", getResources().getString(R.string.okay), null);
                }
            }
        });

        ayoUntungCard.setVisibility(View.GONE);
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // May be absent; the fetch success path checks it with TextUtils.isEmpty before matching.
        idpel = bundle.getString("idpel");
        String biller = bundle.getString("operator");
        // The biller and category arrive as JSON strings and are rebuilt with Gson.
        this.biller = new Gson().fromJson(biller, Biller.class);

        this.rechargeCategory = (RechargeCategory) getArguments().getSerializable("recharge_category");
        this.inquiry = getArguments().getParcelable(Inquiry.class.getSimpleName());
        this.ayoCategory = new Gson().fromJson(getArguments().getString("category_data"), AyoCategory.class);
        this.source = getArguments().getString("source");
        // Restores the history written by onSaveInstanceState, so a pending selection survives
        // recreation.
        if (savedInstanceState != null) {
            this.propertyHistory = new Gson().fromJson(savedInstanceState.getString(PropertyHistory.class.getSimpleName()), PropertyHistory.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null history is written as JSON null and reads back as null.
        outState.putString(PropertyHistory.class.getSimpleName(), new Gson().toJson(propertyHistory));
    }


    private void fetchProperty(final PropertyHistory propertyHistory) {
        // Kept in the field so the success callback can apply it and onSaveInstanceState can
        // persist it while the request is in flight.
        this.propertyHistory = propertyHistory;
        ((BaseActivity) getActivity()).showProgress(null);

        // Property details are keyed by the current biller's first product id, so biller must be
        // updated before this call.
        PropertyDetailsRequest propertyRequest = new PropertyDetailsRequest(String.valueOf(biller.getProductDetails().get(0).getpId()), new ResponseListener<PropertyData>() {
            @Override
            public void onSuccessfulResponse(PropertyData response) {
                propertyData = response;
                propertyNameInput.getEditText().setText(propertyData.getPropertyName());
                // With an empty tower list the previous tower is kept and no inputs are reset.
                if (propertyData.getTowers().size() > 0) {
                    tower = propertyData.getTowers().get(0);
                    updateTowerInputs(tower);
                }

                // The keyboard and progress are handled only while attached to an activity.
                if (getActivity() != null) {
                    AyoUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
                    ((BaseActivity) getActivity()).hideProgress();
                }

                towerInput.setDisable(false);
                // A stored history takes precedence over idpel matching. It also overrides the
                // first tower preselected above.
                if (PropertyInquiryFragment.this.propertyHistory != null) {
                    applyPropertyHistory(PropertyInquiryFragment.this.propertyHistory);
                } else if (!TextUtils.isEmpty(idpel)) {
                    PropertyHistory propertyHistory = findPropertyHistory(idpel);
                    if (propertyHistory != null) {
                        applyPropertyHistory(propertyHistory);
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // A detached fragment has no activity to hide progress on, so the error is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgress();
                // A response arriving after the view is gone only hides the progress.
                if (!isViewDetached()) {
                    SnackbarHelper.showSnackbar(container, errorVo.getMessage(), getResources().getString(R.string.okay), null);
                }
            }
        });

        propertyRequest.execute();
    }

    /**
     * Matches names with whitespace removed against the text, which is not stripped itself.
     * Example: text "TowerA,12,1203" with tower "Tower A", floor "12" and unit "1203" gives
     * "TowerA", "12" and "1203", all contained, so that unit is chosen. The first match in list
     * order wins; null means no unit matched.
     */
    private PropertyHistory findPropertyHistory(String compactLocationText) {
        for (Tower tower : propertyData.getTowers()) {
            String towerName = tower.getTowerName();
            if (compactLocationText.contains(towerName.replaceAll("\\s+", ""))) {
                for (Floor floor : tower.getFloors()) {
                    String floorName = floor.getFloorName();
                    if (compactLocationText.contains(floorName.replaceAll("\\s+", ""))) {
                        for (Unit unit : floor.getUnits()) {
                            if (compactLocationText.contains(unit.getUnitName().replaceAll("\\s+", ""))) {
                                this.tower = tower;
                                this.floor = floor;
                                this.unit = unit;
                                // Sets tower, floor and unit as a side effect, then builds the
                                // history from those fields.
                                return createPropertyHistory();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void applyPropertyHistory(PropertyHistory propertyHistory) {
        // With the current biller this takes onBillerChanged's early return, which refreshes the
        // name and enables the tower input without refetching.
        onBillerChanged(biller);

        // The order matters. findFloorById searches this.tower and findUnitById searches
        // this.floor, and updateTowerInputs clears floor and unit. Each level must be set before
        // the next lookup. An unknown id yields null and disables the levels below.
        tower = findTowerById(propertyHistory.getTowerId());
        updateTowerInputs(tower);

        floor = findFloorById(propertyHistory.getFloorId());
        updateFloorInputs(floor);

        unit = findUnitById(propertyHistory.getUnitId());
        updateUnitInputs(unit);
    }

    private void bindViews(View v) {
        container = v.findViewById(R.id.container);
        propertyNameInput = v.findViewById(R.id.cit_property_name_property_fragment);
        towerInput = v.findViewById(R.id.cit_property_tower_property_fragment);
        floorInput = v.findViewById(R.id.cit_property_floor_property_fragment);
        unitInput = v.findViewById(R.id.cit_property_unit_property_fragment);
        checkBillButton = v.findViewById(R.id.btn_check_bill_property_fragment);
        propertyView = v.findViewById(R.id.property_view_property_fragment);
        requestBillText = v.findViewById(R.id.tv_request_bill_property_fragment);
        progressBar = v.findViewById(R.id.progress_bar_property_fragment);
        ayoUntungCard = v.findViewById(R.id.ayc_view_recharge_category);

        propertyNameInput.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillerPicker();
            }
        });

        towerInput.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTowerPicker(propertyData);
            }
        });

        floorInput.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFloorPicker(tower);
            }
        });

        unitInput.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUnitPicker(floor);
            }
        });

        checkBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bill is requested with the user's phone as the account number. The property
                // ids travel in a separate request object.
                if (validateInput()) {
                    setLoading(true);
                    requestBill(AppPreferences.getUserData().getUserPhone(), buildPropertyRequest());
                }
            }
        });
    }

    /**
     * Precondition: validateInput passed, so propertyData, tower, floor and unit are all set.
     */
    private PropertyRequest buildPropertyRequest() {
        return new PropertyRequest(propertyData.getPropertyId(), tower.getTowerId(), floor.getFloorId(), unit.getUnitId());
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host activity must implement the listener. Otherwise attaching fails with a
            // ClassCastException naming the context.
            listener = (PostpaidFragment.OnPostpaidFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPostpaidFragmentListener");
        }
        super.onAttach(context);
    }

    private boolean validateInput() {
        // Checks run top-down and stop at the first gap, so only one input shows an error at a
        // time.
        if (propertyData == null) {
            propertyNameInput.setError("Please select property");
            return false;
        }
        if (tower == null) {
            towerInput.setError("Please select tower");
            return false;
        }
        if (floor == null) {
            floorInput.setError("Please select floor");
            return false;
        }
        if (unit == null) {
            unitInput.setError("Please select unit");
            return false;
        }
        return true;
    }

    private void openBillerPicker() {
        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        intent.putExtra("title", rechargeCategory.getDisplayTitle());
        intent.putExtra("header", getString(R.string.select_property_billers_header));
        intent.putExtra("type", SelectionType.OPERATOR_3);
        // The biller list is sent as JSON. Request code 1018 is matched in onActivityResult, as
        // are 1025, 1026 and 1027 for tower, floor and unit.
        intent.putExtra("item_list", new Gson().toJson(ayoCategory.getRechargeData()));

        startActivityForResult(intent, 1018);
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    private void openTowerPicker(PropertyData propertyData) {
        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        intent.putExtra("title", getString(R.string.property_tower_hint));
        intent.putExtra("header", getString(R.string.property_please_select_tower));
        intent.putExtra("type", SelectionType.STRING_WITH_ID);
        // Towers are mapped to string-id items, and the picked item's id is parsed back to an int
        // on return.
        intent.putExtra("item_list", new Gson().toJson(ModelMapper.towersToItems(propertyData.getTowers())));

        startActivityForResult(intent, 1025);
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    private void openFloorPicker(Tower tower) {
        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        intent.putExtra("title", getString(R.string.property_floor_hint));
        intent.putExtra("header", getString(R.string.property_please_select_floor));
        intent.putExtra("type", SelectionType.STRING_WITH_ID);
        intent.putExtra("item_list", new Gson().toJson(ModelMapper.floorsToItems(tower.getFloors())));

        startActivityForResult(intent, 1026);
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    private void openUnitPicker(Floor floor) {
        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        intent.putExtra("title", getString(R.string.property_unit_number_hint));
        intent.putExtra("header", getString(R.string.property_please_select_unit));
        intent.putExtra("type", SelectionType.STRING_WITH_ID);
        intent.putExtra("item_list", new Gson().toJson(ModelMapper.unitsToItems(floor.getUnits())));

        startActivityForResult(intent, 1027);
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    /**
     * True when the view is gone or the fragment has no activity; used before showing snackbars.
     */
    private boolean isViewDetached() {
        return getView() == null || getActivity() == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1018:
                    // A different biller id clears the selections and reloads the property. The
                    // same id only refreshes the name.
                    onBillerChanged(new Gson().fromJson(data.getStringExtra("selected_item"), Biller.class));
                    break;
                case 1025:
                    // The item id string is parsed to an int and looked up in the loaded data; an
                    // unknown id gives null.
                    tower = findTowerById(Integer.parseInt(new Gson().fromJson(data.getStringExtra("selected_item"), StringIdModel.class).getId()));
                    updateTowerInputs(tower);
                    break;
                case 1026:
                    floor = findFloorById(Integer.parseInt(new Gson().fromJson(data.getStringExtra("selected_item"), StringIdModel.class).getId()));
                    updateFloorInputs(floor);
                    break;
                case 1027:
                    unit = findUnitById(Integer.parseInt(new Gson().fromJson(data.getStringExtra("selected_item"), StringIdModel.class).getId()));
                    updateUnitInputs(unit);
                    break;
            }
        }
    }

    /**
     * The only place the check-bill button is turned on, and only when a unit is set.
     */
    private void updateUnitInputs(Unit unit) {
        if (unit != null) {
            unitInput.getEditText().setText(unit.getUnitName());
            checkBillButton.setEnabled(true);
        } else {
            checkBillButton.setEnabled(false);
        }
    }

    /**
     * A new floor clears the unit and enables the unit picker. The button stays off until a unit
     * is chosen again.
     */
    private void updateFloorInputs(Floor floor) {
        if (floor != null) {
            unitInput.setDisable(false);
            floorInput.getEditText().setText(floor.getFloorName());
            unit = null;
            unitInput.getEditText().setText("");
        } else {
            unitInput.setDisable(true);
        }
        checkBillButton.setEnabled(false);
    }

    /**
     * A new tower clears both floor and unit and disables the unit picker until a floor is chosen.
     */
    private void updateTowerInputs(Tower tower) {
        if (tower != null) {
            towerInput.getEditText().setText(tower.getTowerName());
            floorInput.setDisable(false);
            floor = null;
            floorInput.getEditText().setText("");
            unit = null;
            unitInput.getEditText().setText("");
            unitInput.setDisable(true);
        } else {
            floorInput.setDisable(true);
            unitInput.setDisable(true);
        }
        checkBillButton.setEnabled(false);
    }

    /**
     * The same biller id returns early without a fetch. applyPropertyHistory relies on this to
     * avoid reloading the data it is applying.
     */
    private void onBillerChanged(Biller biller) {
        if (biller != null && this.biller.getBillerId().equals(biller.getBillerId())) {
            if (propertyData != null) {
                propertyNameInput.getEditText().setText(propertyData.getPropertyName());
            } else {
                propertyNameInput.getEditText().setText(this.biller.getBillerName());
            }
            towerInput.setDisable(false);
            return;
        }
        // A null biller disables all three pickers, though the fetch below still runs.
        this.biller = biller;
        if (biller != null) {
            if (propertyData != null) {
                propertyNameInput.getEditText().setText(propertyData.getPropertyName());
            } else {
                propertyNameInput.getEditText().setText(this.biller.getBillerName());
            }
            towerInput.setDisable(false);
            tower = null;
            towerInput.getEditText().setText("");

            floor = null;
            floorInput.getEditText().setText("");
            unitInput.setDisable(true);

            unit = null;
            unitInput.getEditText().setText("");
            unitInput.setDisable(true);
        } else {
            towerInput.setDisable(true);
            floorInput.setDisable(true);
            unitInput.setDisable(true);
        }
        checkBillButton.setEnabled(false);
        // Passes null so any pending history is dropped and only the first tower is preselected
        // for the new property.
        fetchProperty(null);
    }

    private void requestBill(final String accountNumber, PropertyRequest propertyRequest) {
        InquiryRequest inquiryRequest = new InquiryRequest(accountNumber, String.valueOf(biller.getProductDetails().get(0).getpId()), new ResponseListener<ProductBill>() {
            @Override
            public void onSuccessfulResponse(ProductBill productBill) {
                productBill.setAccountNumber(accountNumber);
                onBillFetched(productBill);
                // Reads the history that onBillFetched has just rebuilt from the current
                // selection.
                String compactLocationText = propertyHistory.getTowerName() + "," + propertyHistory.getFloorName() + "," + propertyHistory.getUnitName();
                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), compactLocationText, AyoUtils.parseAmountToLong(productBill.getAmount()), "Postpaid", true);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Rebuilt from the current selection so the failure can be tracked with its
                // location and a zero amount.
                propertyHistory = createPropertyHistory();
                String compactLocationText = propertyHistory.getTowerName() + "," + propertyHistory.getFloorName() + "," + propertyHistory.getUnitName();
                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), compactLocationText, 0L, "Postpaid", false);
                showInquiryError(errorVo);
            }
        });
        inquiryRequest.setProperty(propertyRequest);
        inquiryRequest.execute();
    }

    private void showInquiryError(ErrorVo errorVo) {
        AnalyticsTracker.getInstance().sendEvent("Inquiry", rechargeCategory.getCategoryName(), "Tapped Inquiry(Failed)");
        // Falls back to the server-error string, or an empty string when no activity is available
        // to resolve it.
        String message = errorVo != null && !TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() :
                getActivity() != null ? getString(R.string.server_error) : "";
        // When detached, neither the snackbar nor the end of loading is shown.
        if (!isViewDetached()) {
            SnackbarHelper.showSnackbar(container, message, getResources().getString(R.string.okay), null);
            setLoading(false);
        }
    }

    private void onBillFetched(ProductBill productBill) {
        // Stored on the bill and in the field, so the success callback and state saving see the
        // chosen unit.
        propertyHistory = createPropertyHistory();
        productBill.setPropertyHistory(propertyHistory);
        // The amount overwrites the first product's name and price on a copy of the biller, and
        // the copy is handed to the next screen.
        Biller billedBiller = new Gson().fromJson(new Gson().toJson(biller), Biller.class);
        billedBiller.getProductDetails().get(0).setProductName(AyoUtils.formatCurrency(productBill.getAmount()));
        billedBiller.getProductDetails().get(0).setRentebexPrice(String.valueOf(AyoUtils.parseAmountToLong(productBill.getAmount())));
        AnalyticsTracker.getInstance().sendEvent("Inquiry", rechargeCategory.getCategoryName(), "Tapped Inquiry(Success)");
        // The inputs are cleared and loading ends before navigation. This leaves the form empty
        // when the user returns.
        clearInputs();
        setLoading(false);
        listener.onProductBillNavigation(buildRechargeState(rechargeCategory, productBill, rechargeCategory.getHeaderAccountNumber(), inquiry, billedBiller, propertyHistory));
    }

    private void clearInputs() {
        propertyNameInput.getEditText().setText("");
        towerInput.getEditText().setText("");
        floorInput.getEditText().setText("");
        unitInput.getEditText().setText("");
    }

    /**
     * Precondition: biller, tower, floor and unit are non-null. lastUsed holds the current time in
     * milliseconds.
     */
    private PropertyHistory createPropertyHistory() {
        PropertyHistory propertyHistory = new PropertyHistory();
        propertyHistory.setP_id(biller.getProductDetails().get(0).getpId());
        propertyHistory.setPropertyName(biller.getProductDetails().get(0).getProductName());
        propertyHistory.setTowerId(tower.getTowerId());
        propertyHistory.setTowerName(tower.getTowerName());
        propertyHistory.setFloorId(floor.getFloorId());
        propertyHistory.setFloorName(floor.getFloorName());
        propertyHistory.setUnitId(unit.getUnitId());
        propertyHistory.setUnitName(unit.getUnitName());
        propertyHistory.setLastUsed(System.currentTimeMillis());
        return propertyHistory;
    }

    /**
     * selectedPId comes from the first product of the biller passed in. In onBillFetched that is
     * the copy, whose pId is unchanged.
     */
    protected RechargeCategoryFragmentState buildRechargeState(RechargeCategory rechargeCategory, ProductBill productBill,
                                                               String hintText, Inquiry inquiry, Biller rechargeData, PropertyHistory propertyHistory) {
        RechargeCategoryFragmentState rechargeCategoryFragmentState = new RechargeCategoryFragmentState();
        rechargeCategoryFragmentState.setRechargeCategory(rechargeCategory);
        rechargeCategoryFragmentState.setProductBill(productBill);
        rechargeCategoryFragmentState.setHintAccountNumber(hintText);
        rechargeCategoryFragmentState.setInquiry(inquiry);
        rechargeCategoryFragmentState.setRechargeData(rechargeData);
        rechargeCategoryFragmentState.setSelectedPId(String.valueOf(rechargeData.getProductDetails().get(0).getpId()));

        return rechargeCategoryFragmentState;
    }

    /**
     * While loading, the inputs are disabled, and the progress bar and request text replace the
     * button and recent-property strip. false reverses this.
     */
    private void setLoading(boolean loading) {
        propertyNameInput.setDisable(loading);
        towerInput.setDisable(loading);
        floorInput.setDisable(loading);
        unitInput.setDisable(loading);
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            requestBillText.setVisibility(View.VISIBLE);
            checkBillButton.setVisibility(View.GONE);
            propertyView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            requestBillText.setVisibility(View.GONE);
            checkBillButton.setVisibility(View.VISIBLE);
            propertyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches only the currently selected floor; null floor or no matching id gives null.
     */
    private Unit findUnitById(int unitId) {
        if (floor == null) {
            return null;
        }
        for (Unit unit : floor.getUnits()) {
            if (unit.getUnitId() == unitId) {
                return unit;
            }
        }
        return null;
    }

    private Floor findFloorById(int floorId) {
        if (tower == null) {
            return null;
        }
        for (Floor floor : tower.getFloors()) {
            if (floor.getFloorId() == floorId) {
                return floor;
            }
        }
        return null;
    }

    private Tower findTowerById(int towerId) {
        if (propertyData == null) {
            return null;
        }
        for (Tower tower : propertyData.getTowers()) {
            if (tower.getTowerId() == towerId) {
                return tower;
            }
        }
        return null;
    }
}
