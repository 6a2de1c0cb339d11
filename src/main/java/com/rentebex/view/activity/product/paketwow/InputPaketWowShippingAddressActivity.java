/*
 * Collects shipping or donor details in a bottom sheet for PAKET_WOW and ZAKAT purchases and
 * passes a validated request on to payment. The sheet's views are bound in bindDialogViews, so
 * every view field is null until showBottomSheetDialog runs from onCreate. The confirmed flag
 * drives two steps: the first submit validates and shows a read-only review, and the second sends
 * a StoreTransactionInfoRequest. On success the biller and product are saved as TransactionData in
 * AppPreferences and PaymentSelectionActivity opens. The phone can also be taken from a contact
 * once READ_CONTACTS is granted.
 */
package com.rentebex.view.activity.product.paketwow;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.transaction.storetransactioninfo.StoreTransactionInfoResponse;
import com.rentebex.model.user.BillInfo;
import com.rentebex.transaction.storeinfo.StoreTransactionInfoRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class InputPaketWowShippingAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the contact picker result and for the READ_CONTACTS permission result.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 1003;
    private static final int REQUEST_CODE_READ_CONTACTS_PERMISSION = 118;

    private CustomInputText phoneInput;
    private CustomInputText emailInput;
    private CustomInputText addressInput;
    private CustomInputText nameInput;
    private CustomTextView dialogTitle;
    private CustomTextView addressNoteView;
    private CustomTextView editAddressView;
    private CustomTextView shippingNote;

    private BottomSheetDialog sheetDialog;
    private View sheetView;

    private Button submitButton;

    /**
     * False while the form is editable, true while it shows the read-only review. In the first
     * state the submit button validates; in the second it sends the request.
     */
    private boolean confirmed = false;

    /**
     * Assigned only in startPurchase, from a lookup across all categories.
     */
    private Biller biller;

    private Gson gson = new Gson();

    private FlashSaleResponse.FlashProduct flashProduct;
    /**
     * source and amount are read only by startPurchase, for the analytics event.
     */
    private String source;
    private String amount;
    private String billerId;
    private String productId;
    private RechargeCategory category;
    private AyoCategory ayoCategory;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_paket_wow_address);
        initData();
        setupUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked number is kept only when a biller of this category matches its prefix.
        // Otherwise a dialog offers to pick another contact and the field is left as it was.
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            AyoUtils.hideKeyboard(this, getCurrentFocus());

            if (resultCode == RESULT_OK) {
                String phoneNumber = readPhoneFromContact(data);
                Biller biller = AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), phoneNumber);
                if (biller != null) {
                    phoneInput.getEditText().setText(phoneNumber);
                }
                else {
                    showPickPhoneDialog();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_READ_CONTACTS_PERMISSION) {
            // Only READ_CONTACTS is requested with this code, so the first result decides the
            // outcome. On denial, the toast appears only from API 23 on and only when the system
            // reports no rationale to show, which after a refusal means it will not ask again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(this, getResources().getString(R.string.paket_wow_access_contact_permission_message), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_action_image_view_custom_input_text :
                requestPermission();
                break;
            case R.id.btn_store_transaction_info :
                // A tap after validation has passed sends the request with the phone text as
                // typed; otherwise the form is validated first.
                if (confirmed){
                    requestTransactionInfo(phoneInput.getEditText().getText().toString());
                }
                else {
                    validateAndSubmit();
                }
                break;
            case R.id.ctv_edit_address :
                // Returns the form to editable mode so the values can be changed and validated
                // again.
                confirmed = false;
                updateEditMode();
                break;
            case R.id.iv_close : {
                // Focus moves off the text fields before the keyboard is hidden. The sheet is then
                // dismissed and the activity finished.
                closeButton.requestFocus();
                AyoUtils.hideKeyboard(InputPaketWowShippingAddressActivity.this, closeButton);
                sheetDialog.dismiss();
                finish();
                break;
            }
        }
    }

    private void initData() {
        // The flash-sale product arrives as JSON keyed by its class name and is passed on to
        // payment selection as JSON again.
        flashProduct = new Gson().fromJson(getIntent().getStringExtra(FlashSaleResponse.FlashProduct.class.getName()), FlashSaleResponse.FlashProduct.class);
        billerId = getIntent().getStringExtra("billerId");
        productId = getIntent().getStringExtra("productId");
        // A RechargeCategory extra is required. Its code is used at once to load ayoCategory,
        // whose recharge data every phone check depends on.
        category = (RechargeCategory) getIntent().getSerializableExtra("recharge_category");
        ayoCategory = RechargeDataHelper.getInstance().getAyoCategory(category.getCode());
        source = getIntent().getStringExtra("source");
        amount = getIntent().getStringExtra("amount");
    }
    private void setupUi() {
        setupStatusBar();
        openBottomSheet();
    }

    private void setupStatusBar() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
    }

    private void openBottomSheet() {
        showBottomSheetDialog();
    }

    @Override
    public void onBackPressed() {
        // Back closes the sheet and the activity together.
        sheetDialog.dismiss();
        finish();
    }

    public void showBottomSheetDialog() {

        sheetView = LayoutInflater.from(this).inflate(
                R.layout.layout_input_paket_wow_address, null);
        sheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        sheetDialog.setContentView(sheetView);
        // The keyboard stays hidden when the sheet opens, and the window resizes when the keyboard
        // appears.
        sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Cancelling the sheet finishes the activity as well.
        sheetDialog.setOnCancelListener(this::onSheetCancelled);
        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(
                        com.rentebex.R.id.design_bottom_sheet);
                // findViewById on a view returns that view when its own id matches, so this sets
                // the sheet container itself to a transparent background.
                bottomSheet.findViewById(com.rentebex.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // The sheet always opens fully expanded.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        switch (i) {
                            case BottomSheetBehavior.STATE_EXPANDED: {

                                break;
                            }
                            // Dragging the sheet down to collapsed hides the keyboard and closes
                            // both the sheet and the activity. Reaching the hidden state also
                            // finishes the activity.
                            case BottomSheetBehavior.STATE_COLLAPSED: {
                                AyoUtils.hideKeyboard(InputPaketWowShippingAddressActivity.this, closeButton);
                                sheetDialog.dismiss();
                                finish();
                                break;
                            }
                            case BottomSheetBehavior.STATE_HIDDEN: {
                                AyoUtils.hideKeyboard(InputPaketWowShippingAddressActivity.this, findViewById(R.id.rl_activity_container_input_paket_wow_address));
                                finish();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });
            }
        });
        sheetDialog.show();
        // Taps outside the sheet do not cancel it.
        sheetDialog.setCanceledOnTouchOutside(false);
        // Views are bound and prefilled only after show, and prefillUserData relies on the bound
        // inputs.
        bindDialogViews(sheetDialog);
        prefillUserData();
    }

    private void onSheetCancelled(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * The stored phone is prefilled only when it passes isValidPhone for this category. The email
     * falls back to the primary email when the user email is empty.
     */
    private void prefillUserData() {
        User user = AppPreferences.getUserData();
        //set user phone number if this is valid
        if (isValidPhone(user.getUserPhone()))
            phoneInput.getEditText().setText(user.getUserPhone());

        if (!TextUtils.isEmpty(user.getEmail()))
            emailInput.getEditText().setText(user.getEmail());
        else if (!TextUtils.isEmpty(user.getPrimaryEmail()))
            emailInput.getEditText().setText(user.getPrimaryEmail());
    }

    private void configureForCategory() {
        // Only PAKET_WOW and ZAKAT change the layout; any other category keeps the layout
        // defaults.
        switch (category) {
            case PAKET_WOW:
                addressInput.setLeftIconCenterVertical();
                break;
            case ZAKAT:
                emailInput.setLabel1Text(getString(R.string.zakat_shipping_address_input_email_title));
                phoneInput.setLabel1Text(getString(R.string.zakat_shipping_address_input_phone_number_title));
                addressInput.setLabel1Text(getString(R.string.zakat_shipping_address_input_address_title));
                dialogTitle.setText(getString(R.string.zakat_shipping_address_input_dialog_title));
                addressInput.setHintText(getString(R.string.zakat_shipping_address_input_address_hint));
                emailInput.setHintText(getString(R.string.zakat_shipping_address_input_email_hint));
                phoneInput.setHintText(getString(R.string.zakat_shipping_address_input_phone_hint));
                // This keeps the email type without suggestions and the numeric phone keyboard.
                emailInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                // ZAKAT hides the shipping note and shows the name field, which isNameValid then
                // checks.
                shippingNote.setVisibility(View.GONE);
                nameInput.setVisibility(View.VISIBLE);
                addressInput.setLeftIconCenterVertical();
                break;
        }
    }

    private void bindDialogViews(BottomSheetDialog sheetDialog) {
        dialogTitle = sheetDialog.findViewById(R.id.ctv_input_address_dialog_title);
        shippingNote = sheetDialog.findViewById(R.id.ctv_shipping_address_note);
        nameInput = sheetDialog.findViewById(R.id.cit_name_paket_wow_shipping_address);
        phoneInput = sheetDialog.findViewById(R.id.cit_phone_number_paket_wow_shipping_address);
        emailInput = sheetDialog.findViewById(R.id.cit_phone_email_paket_wow_shipping_address);
        addressInput = sheetDialog.findViewById(R.id.cit_phone_address_paket_wow_shipping_address);
        closeButton = sheetDialog.findViewById(R.id.iv_close);

        // This call comes before configureForCategory, which for ZAKAT sets the numeric input type
        // again.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The address field is fixed at three lines while editing. updateEditMode changes its line
        // count when confirmed and resets it to three on edit.
        addressInput.getEditText().setSingleLine(false);
        addressInput.getEditText().setImeOptions(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        addressInput.getEditText().setMaxLines(3);
        addressInput.getEditText().setMinLines(3);

        // Bound to the same view id as shippingNote, so both fields refer to one note view.
        addressNoteView = sheetDialog.findViewById(R.id.ctv_shipping_address_note);
        editAddressView = sheetDialog.findViewById(R.id.ctv_edit_address);
        editAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_edit_print, 0, 0, 0);
        submitButton = sheetDialog.findViewById(R.id.btn_store_transaction_info);
        phoneInput.getIvPickAction().setOnClickListener(this);
        submitButton.setOnClickListener(this);
        editAddressView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Runs last because it needs every view above and overrides their defaults for ZAKAT.
        configureForCategory();

    }

    private void validateAndSubmit() {
        phoneInput.setError(null);
        emailInput.setError(null);
        addressInput.setError(null);

        // Validation stops at the first failing field, which gets focus and an error. Later fields
        // are not checked on that tap.
        if (!isNameValid()) {
            nameInput.getEditText().requestFocus();
            nameInput.setError(getString(R.string.dialog_input_text_error_can_only_alphabet));
        }
        else if (!isValidPhone(phoneInput.getEditText().getText().toString().trim())) {
            phoneInput.getEditText().requestFocus();
            phoneInput.setError(getString(R.string.no_telepone_number));
        }
        else if (!AyoUtils.isValidEmail(emailInput.getEditText().getText().toString())){
            emailInput.getEditText().requestFocus();
            emailInput.getEditText().setError(getResources().getString(R.string.wrong_email));
        }
        else if (addressInput.getEditText().getText().toString().trim().length() < 20) {
            addressInput.getEditText().requestFocus();
            addressInput.setError(getString(R.string.no_address));
        }
        else {
            // All checks have passed, so the form switches to the read-only review. Nothing is
            // sent until the submit button is tapped again.
            confirmed = true;
            updateEditMode();
        }

    }

    /**
     * Only ZAKAT checks the name: it must pass isValidName and be longer than two characters, so
     * "Al" fails and "Ali" can pass. Every other category accepts any name.
     */
    private boolean isNameValid() {
        switch (category) {
            case ZAKAT:
                return AyoUtils.isValidName(nameInput.getEditText().getText().toString())
                        && nameInput.getEditText().getText().toString().length() > 2;
        }

        return true;
    }

    private void updateEditMode() {
        // In review mode the inputs are disabled, the underlines are swapped for a transparent
        // bottom border and the contact picker is hidden.
        if (confirmed) {
            dialogTitle.setText(getResources().getString(R.string.paket_wow_shipping_address_confirm_dialog_title));
            editAddressView.setVisibility(View.VISIBLE);
            addressNoteView.setVisibility(View.GONE);

            phoneInput.setDisable(true);
            emailInput.setDisable(true);
            addressInput.setDisable(true);
            nameInput.setDisable(true);

            // Tabs and line breaks become spaces, so "Jl. A\nNo 5" shows as "Jl. A No 5". The line
            // count is then set to that of the wrapped text.
            addressInput.getEditText().setText(addressInput.getEditText().getText().toString().replaceAll("[\t\n\r]", " "));

            phoneInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.bg_transperent_border_bottom);
            emailInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.bg_transperent_border_bottom);
            addressInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.bg_transperent_border_bottom);
            nameInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.bg_transperent_border_bottom);

            phoneInput.getIvPickAction().setClickable(false);
            phoneInput.getIvPickAction().setVisibility(View.GONE);

            addressInput.getEditText().setLines(addressInput.getEditText().getLineCount());
        } else {
            // In edit mode the title and the address note depend on the category: PAKET_WOW shows
            // the note and ZAKAT hides it.
            switch (category) {
                case PAKET_WOW:
                    dialogTitle.setText(getResources().getString(R.string.paket_wow_shipping_address_input_dialog_title));
                    addressNoteView.setVisibility(View.VISIBLE);
                    break;
                case ZAKAT:
                    dialogTitle.setText(getResources().getString(R.string.zakat_shipping_address_input_dialog_title));
                    addressNoteView.setVisibility(View.GONE);
                    break;
            }
            editAddressView.setVisibility(View.GONE);

            addressInput.setDisable(false);
            phoneInput.setDisable(false);
            emailInput.setDisable(false);
            addressInput.setDisable(false);
            nameInput.setDisable(false);

            phoneInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.edittext_white_bg_grey_underline);
            emailInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.edittext_white_bg_grey_underline);
            addressInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.edittext_white_bg_grey_underline);
            nameInput.getRlEditTextContainerLayout().setBackgroundResource(R.drawable.edittext_white_bg_grey_underline);

            phoneInput.getIvPickAction().setClickable(true);
            phoneInput.getIvPickAction().setVisibility(View.VISIBLE);
            // The field goes back to three lines, with the cursor placed after the last character
            // of the address.
            addressInput.getEditText().setLines(3);
            addressInput.getEditText().setSelection(addressInput.getEditText().getText().length());
        }
    }

    /**
     * userPhone is the phone text read when submit was tapped. A successful response saves the
     * transaction, opens payment and tracks the product as available.
     */
    private void requestTransactionInfo(final String userPhone) {
        showProgress(null);
        new StoreTransactionInfoRequest(getCategoryCode(), buildRequestBody(), new ResponseListener<StoreTransactionInfoResponse>() {
            @Override
            public void onSuccessfulResponse(StoreTransactionInfoResponse response) {
                hideProgress();
                saveTransactionInfo(response, userPhone);
                startPurchase(amount, true, userPhone);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo error) {
                hideProgress();
                // A 202 status is tracked as an unavailable product. Every error response shows
                // the server message in a dialog.
                if (statusCode == 202 || statusCode == 202) {
                    startPurchase(amount, false, userPhone);
                }
                showOutOfStockDialog(error.getMessage());
            }
        }).execute();

    }

    /**
     * Builds the request body from the current inputs, with the phone under "idpel". A failure
     * while filling is logged to Crashlytics, and the partly filled object is still returned.
     */
    private JSONObject buildRequestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("billerId", billerId);
            object.put("name", nameInput.getEditText().getText().toString());
            object.put("productId", productId);
            object.put("idpel", phoneInput.getEditText().getText().toString());
            object.put("email", emailInput.getEditText().getText().toString());
            object.put("address", addressInput.getEditText().getText().toString());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return object;
    }

    private String getCategoryCode() {
        String categoryCode = "";
        // Maps the category to the request's code; any category other than PAKET_WOW and ZAKAT
        // leaves it empty.
        switch (category) {
            case PAKET_WOW:
                categoryCode = "paketWow";
                break;
            case ZAKAT:
                categoryCode = "zakat";
                break;
        }
        return categoryCode;
    }

    /**
     * Save the transaction data and open payment selection.
     */
    private void saveTransactionInfo(StoreTransactionInfoResponse response, String userPhone) {
        // Saves first and then opens payment selection, so the stored record is written before
        // that screen starts.
        saveTransactionData(userPhone);
        openPaymentSelection(response);
    }

    private Biller saveTransactionData(String userPhone) {


        // The biller is looked up under the screen's category code. The product list is cut down
        // to the one chosen product. A missing biller or product fails on the lines below.
        Biller biller = RechargeDataHelper.getInstance().findBiller(category.getCode(), billerId);
        Product productDetail = findProduct(biller);
        ArrayList<Product> productList = new ArrayList<>();
        productList.add(productDetail);
        biller.setProductDetails(productList);

        TransactionData transactionData = new TransactionData();


        // PAKET_WOW stores the phone and the product's name. ZAKAT stores the entered name in the
        // userPhone field and builds productName from the category name, a space and the biller
        // name found across all categories.
        switch (category) {
            case PAKET_WOW:
                transactionData.userPhone = userPhone;
                transactionData.productName = productDetail.getProductName();
                break;
            case ZAKAT:
                transactionData.userPhone = nameInput.getEditText().getText().toString();
                transactionData.productName = category.getCategoryName() + " " + RechargeDataHelper.getInstance().findBillerAcrossCategories(billerId).getBillerName();
                break;
        }

        // The biller now carries only the chosen product. The whole record is written to
        // AppPreferences as Gson JSON.
        transactionData.network = biller;
        transactionData.rechargeCategory = category;
        transactionData.rentebexPrice = productDetail.getRentebexPrice();
        transactionData.categoryName = category.getCategoryName();

        AppPreferences.setTransactionData(new Gson().toJson(transactionData));
        return biller;
    }

    /**
     * Returns the first product whose pId, as a string, equals productId ignoring case; for
     * example, pId 123 matches "123". Returns null when the biller is null or nothing matches.
     */
    private Product findProduct(Biller biller) {
        Product product = null;
        if (biller != null) {
            for (Product productDetail : biller.getProductDetails()) {
                if (String.valueOf(productDetail.getpId()).equalsIgnoreCase(productId)) {
                    product = productDetail;
                    break;
                }
            }
        }
        return product;
    }
    /**
     * Open payment selection.
     */
    private void openPaymentSelection(StoreTransactionInfoResponse response) {
        Intent intent = new Intent(this, PaymentSelectionActivity.class);
        // Payment selection receives the inquiry id from the response, wrapped in a BillInfo keyed
        // by its simple class name, together with the flash product as JSON.
        intent.putExtra(BillInfo.class.getSimpleName(), new BillInfo(response.getData().getInquiryId()));
        intent.putExtra("flashSaleProductInfo", new Gson().toJson(flashProduct));
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void pickContact() {
        // Opens the system contact picker; the chosen contact comes back in onActivityResult under
        // REQUEST_CODE_PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * Read phone number from given {@link Intent}.
     *
     * @param contactData the {@link Intent} that contains one of contact data.
     * @return the mobile phone number of the contact, null if it has none.
     */
    private String readPhoneFromContact(Intent contactData) {
        // Runs two queries: the first reads the picked contact's _ID, and the second reads that
        // contact's numbers of type mobile. Only the first mobile number is returned; other number
        // types are ignored.
        Uri uri = contactData.getData();
        Cursor cursor = this.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        String contactId = "";
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            contactId = cursor.getString(index);
        }
        cursor.close();

        cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactId}, null);

        String phone = null;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phone = cursor.getString(index);
        }
        cursor.close();
        return phone;

    }

    /**
     * Offers another pick after an unusable number. The positive button reopens the contact
     * picker; the negative one does nothing further.
     */
    private void showPickPhoneDialog() {
        InputDialog inputDialog = InputDialog.newInstance(getResources().getString(R.string.dialog_title_pick_phone_number),
                getResources().getString(R.string.dialog_content_pick_phone_number),
                getResources().getString(R.string.dialog_title_pick_phone_positive_button),
                getResources().getString(R.string.dialog_title_pick_phone_negative_button));
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputText) {
                inputDialog.dismiss();
                pickContact();
            }

            @Override
            public void onNegativeButtonClicked() {
                /*LEAVE BLANK INTENTIONALLY*/
            }

            @Override
            public void onDismiss() {
                /*LEAVE BLANK INTENTIONALLY*/
            }
        });
        inputDialog.show(getSupportFragmentManager(), InputDialog.class.getName());
    }

    /**
     * A number is valid only when a biller of this category matches its prefix, it has more than
     * seven characters after trimming and it is numeric. A seven-character number fails whatever
     * its prefix.
     */
    private boolean isValidPhone(String phoneNumber) {
        boolean result = false;
        if (AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), phoneNumber) != null) {
            if (phoneNumber.trim().length() > 7) {
                result = AyoUtils.isNumeric(phoneNumber);
            }
        }
        return result;
    }

    /**
     * Opens the picker straight away when READ_CONTACTS is held; otherwise it asks for the
     * permission and onRequestPermissionsResult continues.
     */
    protected void requestPermission() {
        if (DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            pickContact();
        } else {
            DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS_PERMISSION);
        }
    }

    private void startPurchase(String amount, boolean availability, String phoneNumber) {
        // Only sends the product-selected analytics event, using the biller's first product, the
        // amount parsed to a long and the fixed type "Prepaid". Availability is true after a
        // successful store request and false after a 202.
        biller = RechargeDataHelper.getInstance().findBillerAcrossCategories(billerId);
        CleverTapManager.getInstance().trackProductSelected(category, source, biller, biller.getProductDetails().get(0), phoneNumber, AyoUtils.parseAmountToLong(amount), "Prepaid", availability);
    }

    /**
     * Shows the server message with an empty title and an empty negative label; the OK button just
     * dismisses the dialog.
     */
    private void showOutOfStockDialog(String message) {
        InputDialog inputDialog = InputDialog.newInstance("", message,
                getResources().getString(R.string.paket_wow_out_off_stock_dialog_ok), "");
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputText) {
                inputDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                /*LEAVE BLANK INTENTIONALLY*/
            }

            @Override
            public void onDismiss() {
                /*LEAVE BLANK INTENTIONALLY*/
            }
        });
        inputDialog.show(getSupportFragmentManager(), InputDialog.class.getName());

    }
}
