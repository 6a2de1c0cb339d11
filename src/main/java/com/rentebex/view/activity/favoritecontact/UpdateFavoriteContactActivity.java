/*
 * Records a recharge number as a favourite with a display name, either silently or through a
 * bottom-sheet editor. Launch extras supply the RechargeNo, an edit flag and a background-save
 * flag, and RechargeDataHelper resolves the category and biller name. A save updates the recharge
 * history cached in AppPreferences and pushes the number, categories, favourite biller and an
 * update timestamp to Firebase paths. For Pulsa and Paket Data it then repeats the save under the
 * sibling category when a biller matches. The name field can be filled from contacts, after asking
 * for READ_CONTACTS (request 117) or through the contact picker (request 1003).
 */
package com.rentebex.view.activity.favoritecontact;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.contacts.ContactNameLookup;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.firebase.rechargenumberhistory.FavouriteData;
import com.rentebex.model.firebase.rechargenumberhistory.MyNumberCategory;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;

public class UpdateFavoriteContactActivity extends BaseActivity {

    /**
     * Number being saved; saving changes its name, category code and biller id in place, so each
     * later step sees the updated values.
     */
    private RechargeNo favoriteContact;
    /**
     * Display name from the address book; it stays "" when the lookup is skipped.
     */
    private String contactName = "";
    private CustomInputText nameInput;
    private Button saveButton;
    private CustomTextView categoryText, transactionForText, saveForMeText, saveForOthersText;
    private LinearLayout saveOptionsLayout;
    /**
     * isCalledForUpdate keeps the count and shows the stored name; saveInBackground skips the
     * dialog entirely.
     */
    private boolean isCalledForUpdate, saveInBackground;
    private BottomSheetDialog bottomSheet;
    private View dialogView;
    private EditText nameEditText;
    /**
     * Set only by the "save for me" option; during a save it records the number as the user's own
     * for its category.
     */
    private boolean isSaveForMe;
    private RechargeCategory rechargeCategory;
    /**
     * Computed once from the original category; updateCategoryIfNeeded still relies on it after
     * the category code has been switched.
     */
    private boolean isPulsaOrDataPlan = false;
    /**
     * Null when no biller matches; the summary then shows the number alone.
     */
    private String billerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resize mode makes the window shrink when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_transaparent_global);
        // initData must run first, because both following calls read favoriteContact.
        initData();
        loadRechargeCategory();
        saveOrShowEditor();
    }

    private void loadRechargeCategory() {
        rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(favoriteContact.getLastRechargedCategoryCode());
        if (rechargeCategory != null) {
            // Only PULSA and PAKET_DATA set the flag; an unknown code (null category) or any other
            // category leaves it false.
            switch (rechargeCategory) {
                case PULSA:
                case PAKET_DATA:
                    isPulsaOrDataPlan = true;
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1003) && (resultCode == RESULT_OK)) {
            handleContactPicked(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only on a granted request 117. The looked-up name fills the field only when the
        // contact has no stored name; a lookup that finds nothing opens the picker. A denial does
        // nothing.
        if (requestCode == 117 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            contactName = ContactNameLookup.lookUpDisplayName(favoriteContact.getRechargeNo(), this);
            if (TextUtils.isEmpty(favoriteContact.getRechargeName()) && !TextUtils.isEmpty(contactName)) {
                nameEditText.setText(contactName);
            }
            if (TextUtils.isEmpty(contactName)) {
                pickContact();
            }
        }
    }

    private void initData() {
        favoriteContact = getIntent().getParcelableExtra("userFavoriteContact");
        isCalledForUpdate = getIntent().getBooleanExtra("isCalledForUpdate", false);
        saveInBackground = getIntent().getBooleanExtra("shouldSaveNumberInBackground", false);
        billerName = RechargeDataHelper.getInstance().getBillerNameByCodes(favoriteContact.getLastRechargedCategoryCode(), favoriteContact.getLastRechargedBillerId());
        loadContactName();
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
    }

    private void loadContactName() {
        // The lookup is skipped when permission is missing or when editing, so an edit shows only
        // the stored name.
        if (DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS) && !isCalledForUpdate) {
            contactName = ContactNameLookup.lookUpDisplayName(favoriteContact.getRechargeNo(), this);
        }
    }

    private void saveOrShowEditor() {
        // The background path uses the contact's existing name and runs the same save sequence as
        // the Save button, then finishes with RESULT_OK without showing any UI.
        if (saveInBackground) {
            saveFavoriteContact(favoriteContact.getRechargeName(), isCalledForUpdate);
            saveFavouriteCategory();
            updateCategoryIfNeeded();
            finishWithResult();
        } else {
            showEditDialog();
        }
    }

    public void showEditDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.layout_edit_favorite_contact, null);
        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        bottomSheet.setContentView(dialogView);
        bottomSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        nameInput = dialogView.findViewById(R.id.cit_favorite_contact_name);
        saveButton = dialogView.findViewById(R.id.btn_save_contact);
        categoryText = dialogView.findViewById(R.id.ctv_contact_catehory_name);
        transactionForText = dialogView.findViewById(R.id.ctv_transaction_for);
        saveForMeText = dialogView.findViewById(R.id.ctv_save_number_for_me);
        saveForOthersText = dialogView.findViewById(R.id.ctv_save_number_for_someone_else);
        saveOptionsLayout = dialogView.findViewById(R.id.ll_save_options_container);
        nameEditText = nameInput.getEditText();

        // Cancelling the sheet, for example with back, finishes the activity without setting a
        // result.
        bottomSheet.setOnCancelListener(dialog -> onDialogCancel(dialog));
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the container id from the material library; expanding it
                // shows the whole form at once.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        bottomSheet.show();
        // Outside taps are ignored, so the sheet closes only by close, save or back.
        bottomSheet.setCanceledOnTouchOutside(false);
        // Listeners are attached before the fields are filled, so the initial setText already runs
        // the watcher and sets the Save button state.
        setupListeners();
        populateDialogFields();
    }

    private void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    private void setupListeners() {
        // One listener serves every clickable view and dispatches by id in onOptionClick.
        View.OnClickListener listener = v -> onOptionClick(v);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save stays disabled while the trimmed text is empty. Example: "   " disables it.
                saveButton.setEnabled(s.toString().trim().length() == 0 ? false : true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialogView.findViewById(R.id.iv_close).setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
        nameInput.getIvPickAction().setOnClickListener(listener);
        saveForMeText.setOnClickListener(listener);
        saveForOthersText.setOnClickListener(listener);
    }

    private void onOptionClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                bottomSheet.dismiss();
                finish();
                break;
            case R.id.btn_save_contact:
                // Saves the trimmed name, then the favourite biller, then the sibling category,
                // finishes with RESULT_OK and only then dismisses the sheet.
                saveFavoriteContact(nameEditText.getText().toString().trim(), isCalledForUpdate);
                saveFavouriteCategory();
                updateCategoryIfNeeded();
                finishWithResult();
                bottomSheet.dismiss();
                break;
            case R.id.pick_action_image_view_custom_input_text:
                // With permission the picker opens at once; otherwise the request goes out, and
                // onRequestPermissionsResult tries a lookup before falling back to the picker.
                if (DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
                    pickContact();
                } else {
                    DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 117);
                }
                break;
            case R.id.ctv_save_number_for_me:
                // Uses the account's user name, or "" when it is empty or null.
                String userName = TextUtils.isEmpty(AppPreferences.getUserData().getUserName()) ? "" : AppPreferences.getUserData().getUserName();
                nameEditText.setText(userName);
                AnimationHelper.slideUpView(nameInput);
                saveOptionsLayout.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                // This flag is never cleared in this class, so once chosen it applies to every
                // later save in this activity, including the sibling-category save.
                isSaveForMe = true;
                break;
            case R.id.ctv_save_number_for_someone_else:
                // Keeps any current text and opens the keyboard after a delay.
                AnimationHelper.slideUpView(nameInput);
                saveOptionsLayout.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                nameEditText.requestFocus();
                showKeyboardDelayed();
                break;
            default:
                break;
        }
    }

    private void populateDialogFields() {
        UserRechargeHistoryData firebaseUserData = AppPreferences.getUserRechargeHistoryData();
        // Editing shows the stored name; a new entry shows the looked-up contact name, which may
        // be "".
        nameEditText.setText(isCalledForUpdate ? favoriteContact.getRechargeName() : contactName);

        if(billerName != null) {
            // Summary reads biller name, an HTML dot, then the number.
            categoryText.setHtmlText(billerName + " " + getResources().getString(R.string.html_dot) + " " + favoriteContact.getRechargeNo());
        } else{
            categoryText.setHtmlText(favoriteContact.getRechargeNo() );
        }

        // The name field replaces the for-me/for-others choice when editing, or when the user
        // already has an own number in this category.
        if (isCalledForUpdate || ((firebaseUserData != null) && firebaseUserData.isMyNumberPresentInCategory(favoriteContact.getLastRechargedCategoryCode()))) {
            nameInput.setVisibility(View.VISIBLE);
            saveOptionsLayout.setVisibility(View.GONE);
            nameEditText.clearFocus();
        }

        if (isCalledForUpdate) {
            transactionForText.setText(String.format(getResources().getString(R.string.favorite_numbers_transaction_enter_name_for), favoriteContact.getRechargeNo()));
            nameInput.setLabel1Text(String.format(getResources().getString(R.string.favorite_numbers_edit_name_title)));
        }

        // The cursor goes to the end after setText, so the user can type straight after the
        // prefilled name.
        AyoUtils.moveCursorToEnd(nameEditText);
    }

    /**
     * The parameter called number is the display name to save, not the phone number. New entries
     * raise the count by one and edits keep it. The number and category writes read the cached
     * history back, and are skipped when no local history is cached.
     */
    public void saveFavoriteContact(String number, boolean isEdit) {
        UserRechargeHistoryData data = AppPreferences.getUserRechargeHistoryData();
        // The local update needs cached history with a number map, because buildRechargeNo reads
        // and writes that same cache.
        if (data != null && data.getRechargeNumbers() != null) {
            RechargeNo contact = buildRechargeNo(
                    favoriteContact.getRechargeNo(),
                    number,
                    isEdit ? favoriteContact.getCount() : (favoriteContact.getCount() + 1),
                    favoriteContact.getLastRechargedCategoryCode(),
                    favoriteContact.getLastRechargedBillerId());
            data.updateExistingNumber(favoriteContact.getRechargeNo(), contact);

            // Registers the number as the user's own under its current category code.
            if (isSaveForMe) {
                MyNumberCategory myNumberCategory = new MyNumberCategory(favoriteContact.getLastRechargedCategoryCode(), favoriteContact.getRechargeNo());
                data.getRechargedCategories().getMyNumberCategories().put(favoriteContact.getLastRechargedCategoryCode(), myNumberCategory);
            }

            // Persisted before the Firebase writes below, which read the cache back.
            AppPreferences.setUserRechargeHistoryData(data);
        }

        String numberPath = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, favoriteContact.getRechargeNo());
        String updatedOnPath = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);
        String historyCategoriesPath = FirebaseManager.getInstance().getRechargeHistoryPath(108, null, null);

        long updationTime = System.currentTimeMillis();
        // The timestamp is written on every call; the number and category writes follow only when
        // the cache holds numbers.
        FirebaseManager.getInstance().setValueAndListen(updatedOnPath, updationTime, null);
        UserRechargeHistoryData savedData = AppPreferences.getUserRechargeHistoryData();
        if (savedData != null && savedData.getRechargeNumbers() != null) {
            // Sends the cached entry for this number, as updated by buildRechargeNo, and the whole
            // categories object.
            FirebaseManager.getInstance().setValueAndListen(numberPath, savedData.getRechargeNumbers().get(favoriteContact.getRechargeNo()), null);
            FirebaseManager.getInstance().setValueAndListen(historyCategoriesPath, savedData.getRechargedCategories(), null);
        }
        // Dispatched on every save, including background saves and the repeat save for the sibling
        // category.
        ActivityResultHandler.getInstance().dispatchResult(1029, null);
        if (!isEdit) {
            // The "added" toast appears only for new entries, so a sibling-category save of a new
            // number shows it a second time.
            Toast.makeText(this, getResources().getString(R.string.favorite_numbers_number_added_toast_message), Toast.LENGTH_SHORT).show();
        }

        // Keeps the saved name on favoriteContact so the sibling-category save in
        // updateCategoryIfNeeded reuses it.
        favoriteContact.setRechargeName(number);
    }

    public void saveFavouriteCategory() {
        UserRechargeHistoryData data = AppPreferences.getUserRechargeHistoryData();
        if (data != null) {
            // Starts a new map when none is stored. One FavouriteData per category code holds the
            // last biller id. Example: saving biller A, then biller B in the same category, leaves
            // B.
            HashMap<String, FavouriteData> favouriteCategory = (data.getFavouriteCategoryData() == null) ? new HashMap<>() : data.getFavouriteCategoryData();
            FavouriteData favouriteData = new FavouriteData();
            favouriteData.setFavBiller(favoriteContact.getLastRechargedBillerId());
            favouriteCategory.put(favoriteContact.getLastRechargedCategoryCode(), favouriteData);

            data.setFavouriteCategoryData(favouriteCategory);
            AppPreferences.setUserRechargeHistoryData(data);

            String historyCategoriesPath = FirebaseManager.getInstance().getRechargeHistoryPath(109, null, null);
            // The whole favourite map is written to its Firebase path, not just this category.
            FirebaseManager.getInstance().setValueAndListen(historyCategoriesPath, data.getFavouriteCategoryData(), null);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void pickContact() {
        Intent contactPickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickIntent, 1003);
    }

    private void handleContactPicked(Intent data) {
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        // Reads DISPLAY_NAME from the first row only; an empty name leaves the field unchanged.
        if (cursor.moveToFirst()) {
            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if (!TextUtils.isEmpty(contactName)) {
                nameEditText.setText(contactName);
            }
        }
    }

    public RechargeNo buildRechargeNo(String rechargeNo, String rechargeName, int count, String lastRechargedCategoryCode, String lastRechargedBillerId) {
        RechargeNo rechargeNoObject;
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        // Requires cached history with a number map; the callers check this before calling.
        if (userRechargeHistoryData.getRechargeNumbers().containsKey(rechargeNo)) {
            rechargeNoObject = userRechargeHistoryData.getRechargeNumbers().get(rechargeNo);
            // An existing entry gets its stored count plus one whatever the count argument is.
            // Example: stored 3 becomes 4. The argument is used only for a number not yet in the
            // map.
            rechargeNoObject.setCount(rechargeNoObject.getCount() + 1);
            rechargeNoObject.setLastRechargedBillerId(lastRechargedBillerId);
            rechargeNoObject.setLastRechargedCategoryCode(lastRechargedCategoryCode);
            rechargeNoObject.setRechargeName(rechargeName);
            rechargeNoObject.setRechargeNo(rechargeNo);

            boolean isCategoryFound = false;
            for (com.rentebex.model.firebase.rechargenumberhistory.RechargeCategory category : rechargeNoObject.getRechargeCategories()) {
                // Entries with an empty category code are skipped; a code not found adds a new
                // category with the last biller and false.
                if (!TextUtils.isEmpty(category.getCategoryCode()) && category.getCategoryCode().equals(lastRechargedCategoryCode)) {
                    isCategoryFound = true;
                }
            }

            if (!isCategoryFound) {
                rechargeNoObject.getRechargeCategories().add(new com.rentebex.model.firebase.rechargenumberhistory.RechargeCategory(lastRechargedBillerId, lastRechargedCategoryCode, false));
            }
            // This changes the cached object only; it is persisted when the caller stores the
            // history.
            userRechargeHistoryData.getRechargeNumbers().put(rechargeNo, rechargeNoObject);
        } else {
            rechargeNoObject = new RechargeNo(rechargeNo, rechargeName, count, lastRechargedCategoryCode, lastRechargedBillerId, false);
            userRechargeHistoryData.getRechargeNumbers().put(rechargeNo, rechargeNoObject);
        }

        return rechargeNoObject;
    }

    private void showKeyboardDelayed() {
        // The Handler is created on the UI thread, so showKeyboard runs there 500 ms later.
        new Handler().postDelayed(() -> showKeyboard(), 500);
    }

    private void showKeyboard() {
        AyoUtils.showKeyboard(this, nameEditText);
    }

    // Also saves the number under the sibling category (Pulsa <-> Paket Data) when a matching biller exists.
    private void updateCategoryIfNeeded() {
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();

        // Nothing happens for other categories or when no history is cached.
        if (isPulsaOrDataPlan && userRechargeHistoryData != null) {
            RechargeCategory category = RechargeDataHelper.getInstance().getRechargeCategoryByCode(favoriteContact.getLastRechargedCategoryCode());
            if (category == RechargeCategory.PULSA) {
                Biller biller = AyoUtils.findBillerByPrefix(RechargeCategory.PAKET_DATA, RechargeDataHelper.getInstance().getAyoCategory(RechargeCategory.PAKET_DATA.getCode()).getRechargeData(), favoriteContact.getRechargeNo());
                // The switched category code stays on favoriteContact even when no biller matches.
                // The check then runs against the Paket Data category.
                favoriteContact.setLastRechargedCategoryCode(RechargeCategory.PAKET_DATA.getCode());
                if (biller != null && userRechargeHistoryData.shouldDisplayFavoriteDialog(favoriteContact.getLastRechargedCategoryCode(), favoriteContact)) {
                    favoriteContact.setLastRechargedBillerId(biller.getBillerId());
                    // The repeat save reuses the current name and edit flag, and it records an own
                    // number again if "save for me" was chosen.
                    saveFavoriteContact(favoriteContact.getRechargeName(), isCalledForUpdate);
                }
            } else if (RechargeDataHelper.getInstance().getRechargeCategoryByCode(favoriteContact.getLastRechargedCategoryCode()) == RechargeCategory.PAKET_DATA) {
                // The Paket Data branch mirrors the Pulsa one, switching the code to Pulsa before
                // searching Pulsa billers by prefix.
                favoriteContact.setLastRechargedCategoryCode(RechargeCategory.PULSA.getCode());
                Biller biller = AyoUtils.findBillerByPrefix(RechargeCategory.PULSA, RechargeDataHelper.getInstance().getAyoCategory(RechargeCategory.PULSA.getCode()).getRechargeData(), favoriteContact.getRechargeNo());
                if (biller != null && userRechargeHistoryData.shouldDisplayFavoriteDialog(favoriteContact.getLastRechargedCategoryCode(), favoriteContact)) {
                    favoriteContact.setLastRechargedBillerId(biller.getBillerId());
                    saveFavoriteContact(favoriteContact.getRechargeName(), isCalledForUpdate);
                }
            }
        }
    }
}
