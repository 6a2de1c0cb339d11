/*
 * Shows a saved favorite recharge contact with its name and number, plus the logo of its last
 * biller when that biller id resolves through RechargeDataHelper. Tapping the container builds a
 * deep-link URI from the category code, biller id and number and hands it to DeepLinkHandler. The
 * option icon opens a popup menu: edit starts UpdateFavoriteContactActivity for a result, and
 * remove asks for confirmation in an InputDialog. Removal updates the stored recharge history,
 * writes timestamp, number and category entries to Firebase, dispatches a result through
 * ActivityResultHandler, and then notifies the RechargeNumberListener. setData must run before any
 * click, and the context must be an Activity (a BaseActivity for removal).
 */
package com.rentebex.view.widgets.contraintlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rentebex.R;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.listeners.RechargeNumberListener;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.favoritecontact.UpdateFavoriteContactActivity;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;

public class UserFavoriteContactView extends ConstraintLayout implements View.OnClickListener
{

    private Context mContext;
    private ConstraintLayout contentView;
    private CustomTextView nameText;

    private CustomTextView numberText;

    private RoundedImageView logoImage;

    private ConstraintLayout containerLayout;

    private View menuAnchor;

    private RechargeNo rechargeNo;

    private RechargeNumberListener updateListener;

    /**
     * Defaults to 0 until setPositionInAdapter is called. It is used only when the listener is
     * told of a removal.
     */
    private int positionInAdapter;

    /**
     * Null when the last recharged biller id matches no biller; the logo is then not loaded.
     */
    private Biller rechargeData;

    public UserFavoriteContactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFavoriteContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        contentView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_favorite_user_favorite_contact, this, false);
        bindViews();
        addView(contentView);
        initData();
    }

    private void bindViews()
    {
        nameText = contentView.findViewById(R.id.ctv_user_favorite_contact_name);
        numberText = contentView.findViewById(R.id.ctv_user_favorite_contact_number);
        containerLayout = contentView.findViewById(R.id.cl_favorite_contact_container);
        logoImage = contentView.findViewById(R.id.iv_biller_logo);
        // The popup menu is anchored to this view, not to the tapped option icon.
        menuAnchor = contentView.findViewById(R.id.view);

        contentView.findViewById(R.id.cl_favorite_contact_container).setOnClickListener(this);
        contentView.findViewById(R.id.iv_option_manu).setOnClickListener(this);
    }

    private void initData() {

    }

    public void setData(RechargeNo rechargeNo)
    {
        this.rechargeNo = rechargeNo;
        nameText.setText(rechargeNo.getRechargeName());
        numberText.setText(rechargeNo.getRechargeNo());

        // Searches every category for the biller last used with this number.
        rechargeData = RechargeDataHelper.getInstance().findBillerAcrossCategories(this.rechargeNo.getLastRechargedBillerId());

        // When no biller is found, setData does not touch the image view.
        if (rechargeData != null)
        {
            logoImage.setPlaceholder(-1);
            logoImage.load(rechargeData.getLogo());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.cl_favorite_contact_container:
                openCategoryScreen();
                break;

            case R.id.iv_option_manu:
                showPopupMenu(v);
                break;

        }
    }


    private void showPopupMenu(View view)
    {
        PopupMenu popup = new PopupMenu(mContext, menuAnchor);

        int popUpGravity = Gravity.RIGHT;

        // On KitKat and later, the popup is rebuilt with the favoritePopupTheme wrapper and right
        // gravity. On older versions it keeps the default theme and gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.favoritePopupTheme);
            popup = new PopupMenu(wrapper, menuAnchor, popUpGravity);
        }

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_edit_contact, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_item_edit_contact:
                        // Passes the RechargeNo under "userFavoriteContact" with isCalledForUpdate
                        // true and request code 1034. The cast requires the context to be an
                        // Activity.
                        Intent intent = new Intent(mContext, UpdateFavoriteContactActivity.class);
                        intent.putExtra("userFavoriteContact", rechargeNo);
                        intent.putExtra("isCalledForUpdate", true);
                        ((Activity) getContext()).startActivityForResult(intent, 1034);
                        break;
                    case R.id.action_item_remove_contact:
                        showRemoveDialog();
                        break;
                }
                // Returns true for every item, marking the click as handled even for ids not
                // matched above.
                return true;
            }
        });

        popup.show();
    }

    private void openCategoryScreen()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The string resource is a format pattern, filled in order with the category code, the
        // last biller id and the number.
        intent.setData(Uri.parse(String.format(getResources().getString(R.string.deep_link_open_category_screen), rechargeNo.getLastRechargedCategoryCode(), rechargeNo.getLastRechargedBillerId(), rechargeNo.getRechargeNo())).buildUpon().build());
        // The intent is not started as an activity; DeepLinkHandler receives it and handles the
        // URI.
        DeepLinkHandler.getInstance().handleUri(intent);
    }

    private void showRemoveDialog() {
        // The cast requires the view to sit in a BaseActivity, whose support fragment manager
        // shows the dialog.
        BaseActivity activity = (BaseActivity) mContext;
        InputDialog inputDialog = InputDialog.newInstance(mContext.getString(R.string.dialog_content_remove_favorite_contact),
                "",
                mContext.getString(R.string.dialog_positive_action_remove_favorite_contact),
                mContext.getString(R.string.dialog_negative_action_remove_favorite_contact));

        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String testData) {
                // Only the positive button removes the contact. Both buttons dismiss the dialog,
                // and onDismiss does nothing more.
                removeContact(rechargeNo);
                inputDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                inputDialog.dismiss();
            }

            @Override
            public void onDismiss()
            {

            }
        });

        // Cancelable, so the dialog can be closed without choosing either button, and then nothing
        // is removed.
        inputDialog.setCancelable(true);
        inputDialog.show(activity.getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * The local history is saved first, because the Firebase writes below read it back from
     * AppPreferences. If no local history exists, only the timestamp is written.
     */
    public void removeContact(RechargeNo rechargeNo)
    {
        // The history is read, edited and stored back to AppPreferences before any remote write.
        UserRechargeHistoryData currentData = AppPreferences.getUserRechargeHistoryData();

        if (currentData != null && currentData.getRechargeNumbers() != null)
        {
            currentData.updateExistingNumber(rechargeNo.getRechargeNo(), rechargeNo.getRechargeName(), rechargeNo.getCount(), "", "");
            // Also removes this number from the recharged-category data, which is later written
            // under rechargedCategoriesPath.
            currentData.removeCategoryFromRechargeNumber(rechargeNo);
            AppPreferences.setUserRechargeHistoryData(currentData);
        }

        // FirebaseManager builds each path from a numeric type code. Only the first path includes
        // the contact's number.
        String path = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, rechargeNo.getRechargeNo());
        String timeStampPath = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);
        String rechargedCategoriesPath = FirebaseManager.getInstance().getRechargeHistoryPath(108, null, null);

        // Each Firebase write passes a null listener, so nothing here waits for or checks its
        // completion.
        FirebaseManager.getInstance().setValueAndListen(timeStampPath, System.currentTimeMillis(), null);
        UserRechargeHistoryData savedData = AppPreferences.getUserRechargeHistoryData();
        if (savedData != null && savedData.getRechargeNumbers() != null)
        {
            // Writes this number's entry from the saved map, along with the full
            // recharged-categories value.
            FirebaseManager.getInstance().setValueAndListen(path, savedData.getRechargeNumbers().get(rechargeNo.getRechargeNo()), null);
            FirebaseManager.getInstance().setValueAndListen(rechargedCategoriesPath, savedData.getRechargedCategories(), null);
        }

        // Result code 1029 goes through the ActivityResultHandler singleton with no data, before
        // the listener is notified.
        ActivityResultHandler.getInstance().dispatchResult(1029, null);

        // The listener is optional. When set, it receives the removed RechargeNo, true, false and
        // the stored adapter position.
        if (updateListener != null)
        {
            updateListener.onRechargeNumberSelected(rechargeNo, true, false, positionInAdapter);
        }
    }

    public RechargeNumberListener getFavoriteContactUpdateListener() {
        return updateListener;
    }

    public void setFavoriteContactUpdateListener(RechargeNumberListener updateListener) {
        this.updateListener = updateListener;
    }

    public int getPositionInAdapter() {
        return positionInAdapter;
    }

    public void setPositionInAdapter(int positionInAdapter) {
        this.positionInAdapter = positionInAdapter;
    }
}
