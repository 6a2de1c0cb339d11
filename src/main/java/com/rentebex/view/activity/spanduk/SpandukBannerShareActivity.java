/*
 * Lets the user put their phone number on a promotional banner card and share it to a chosen app,
 * share it through a chooser, or save it to the gallery. Banner texts and image come from
 * SegmentationManager's current program, and the phone field is prefilled from stored user data.
 * Targeted share and download taps record their view id in pendingShareViewId before the storage
 * permission check. A granted permission request re-enters that check, so the id survives the
 * permission round trip. captureAndShare then renders the card to a file after a 300 ms delay and
 * dispatches by that id, or opens a generic chooser when none is pending. A global layout listener
 * shows or hides the input cursor depending on whether the soft keyboard appears to be open.
 */
package com.rentebex.view.activity.spanduk;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.others.extradata.segmentation.SpandukDigitalBannerInfo;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.GenericFileProvider;
import com.rentebex.utils.ImageStorage;
import com.rentebex.utils.SharingConfig;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.io.File;

public class SpandukBannerShareActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout containerLayout;

    private EditText phoneNumberInput;

    private ImageView printIconView;

    private CustomTextView shareTitleText;

    private CustomTextView shareMessageText;

    private CustomTextView editAndPrintText;

    private NetworkImageView bannerImageView;

    /**
     * Zero means no targeted action is pending. The check in captureAndShare uses "> 0", which
     * relies on resource ids being positive. The field is reset to 0 only after a targeted
     * dispatch.
     */
    private int pendingShareViewId;

    private Program program;

    private SpandukDigitalBannerInfo spandukDigitalBannerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spanduk_share);

        initData();
        setupViews();
        populateViews();
    }

    private void initData() {
        // The result and its banner info are dereferenced without null checks, so both must be set
        // before this activity starts.
        program = SegmentationManager.getInstance().getCurrentProgramData();
        spandukDigitalBannerInfo = program.getSpandukDigitalBannerInfo();
    }

    private void setupViews() {
        applyStatusBarColor();
        bindTitleViews();
        bindPhoneInput();
        bindBannerViews();
        bindInvoiceButtons();
        bindShareButtons();
        setupKeyboardListener();
    }

    private void applyStatusBarColor() {
        DeviceUtils.setStatusBarColor(SpandukBannerShareActivity.this, ContextCompat.getColor(SpandukBannerShareActivity.this, R.color.yellow_FFFFD307));
    }

    private void bindTitleViews() {
        shareTitleText = (CustomTextView) findViewById(R.id.ctv_share_add_title);
        shareMessageText = (CustomTextView) findViewById(R.id.ctv_share_add_text);
    }

    private void bindPhoneInput() {
        phoneNumberInput = (EditText) findViewById(R.id.edt_input_numbers);
        phoneNumberInput.setTypeface(FontManager.robotoBold);
    }

    private void bindBannerViews() {
        editAndPrintText = (CustomTextView) findViewById(R.id.ctv_edit_and_print);
        bannerImageView = (NetworkImageView) findViewById(R.id.niv_spanduk_digital_add_image);
    }

    private void bindInvoiceButtons() {
        printIconView = (ImageView) findViewById(R.id.iv_print_invoice_payment_success);
        findViewById(R.id.rl_btn_download_invoice_payment_success).setOnClickListener(this);
        findViewById(R.id.rl_share_invoice_payment_success).setOnClickListener(this);
        findViewById(R.id.rl_print_invoice_payment_success).setOnClickListener(this);
    }

    private void bindShareButtons() {
        findViewById(R.id.iv_spanduk_share_whats_app).setOnClickListener(this);
        findViewById(R.id.iv_spanduk_share_facebook_app).setOnClickListener(this);
        findViewById(R.id.iv_spanduk_share_teligram_app).setOnClickListener(this);
        findViewById(R.id.iv_close_button).setOnClickListener(this);
    }

    private void setupKeyboardListener() {
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                containerLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = containerLayout.getRootView().getHeight();
                // The keyboard height is estimated as the root height minus the bottom of the
                // visible frame.
                int keypadHeight = screenHeight - r.bottom;
                // Heights above 15% of the screen count as an open keyboard. With a 2000 px root
                // and a visible bottom of 1200, the estimate is 800, which is above 300, so the
                // cursor is shown. Both branches keep the selection at the end of the text.
                if (keypadHeight > screenHeight * 0.15) {
                    phoneNumberInput.setCursorVisible(true);
                    phoneNumberInput.setSelection(phoneNumberInput.getText().length());

                } else {
                    phoneNumberInput.setCursorVisible(false);
                    phoneNumberInput.setSelection(phoneNumberInput.getText().length());
                }
            }
        });
    }

    private void populateViews() {
        fillPhoneNumber();
        loadBannerImage();
        fillShareText();
        setupPrintIcon();
    }

    private void fillPhoneNumber() {
        phoneNumberInput.setText(AppPreferences.getUserData().getUserPhone());
        // The caret starts at the end of the prefilled number and stays hidden until the keyboard
        // opens.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        phoneNumberInput.setCursorVisible(false);
    }

    private void fillShareText() {
        shareTitleText.setText(spandukDigitalBannerInfo.getShareAdTitle());
        shareMessageText.setText(spandukDigitalBannerInfo.getShareAdText());
    }

    private void loadBannerImage() {
        // Re-reads the program and banner info, overwriting what initData stored, then loads the
        // ad image with R.mipmap.promotion passed alongside the URL.
        program = SegmentationManager.getInstance().getCurrentProgramData();
        spandukDigitalBannerInfo = program.getSpandukDigitalBannerInfo();
        bannerImageView.loadImage(spandukDigitalBannerInfo.getAdImage(), R.mipmap.promotion);
    }

    private void setupPrintIcon() {
        // The print row is reused as an edit action: a blue-tinted edit icon plus edit text.
        // Tapping it focuses the phone field instead of printing.
        printIconView.setImageResource(R.drawable.svg_spanduk_edit_icon);
        printIconView.setColorFilter(ContextCompat.getColor(SpandukBannerShareActivity.this, R.color.blue_4a90e2), PorterDuff.Mode.SRC_IN);
        editAndPrintText.setText(getString(R.string.edit_email_edit_title));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_button:
                onBackPressed();
                break;
            case R.id.iv_spanduk_share_whats_app:
            case R.id.iv_spanduk_share_facebook_app:
            case R.id.iv_spanduk_share_teligram_app:
                // The id is stored before the permission check because a permission request defers
                // the share to onRequestPermissionsResult, which needs to know the target.
                pendingShareViewId = view.getId();
                checkPermissionThenShare();
                break;

            case R.id.rl_btn_download_invoice_payment_success:
                pendingShareViewId = view.getId();
                checkPermissionThenShare();
                break;

            case R.id.rl_print_invoice_payment_success:
                focusPhoneInput();
                break;

            case R.id.rl_share_invoice_payment_success:
                // This tap leaves pendingShareViewId unchanged, so the generic chooser runs only
                // when it is 0.
                checkPermissionThenShare();
                break;
        }
    }

    public void checkPermissionThenShare() {
        // Below Android M, permissions are granted at install time, so the capture runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DeviceUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                captureAndShare();
            } else {
                requestPermission();
            }
        } else {
            captureAndShare();
        }
    }

    public void captureAndShare() {

        // Only an empty field blocks the capture. A number made only of spaces passes.
        if (TextUtils.isEmpty(phoneNumberInput.getText().toString())) {
            SnackbarHelper.showMessage(findViewById(R.id.container), getString(R.string.invalid_phone_number));
        } else {
            // The Handler is created on the main thread, so the capture runs there after 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The cursor is hidden just for the capture so it does not appear in the
                    // rendered bitmap, then shown again.
                    phoneNumberInput.setCursorVisible(false);
                    Bitmap b = BitmapUtils.getBitmapFromView(findViewById(R.id.card_view_share_image));
                    String path = ImageStorage.saveBitmap(b);
                    phoneNumberInput.setCursorVisible(true);
                    if (pendingShareViewId > 0) {
                        dispatchShare(pendingShareViewId, path);

                        pendingShareViewId = 0;
                    } else {
                        shareImageGeneric(path);
                    }
                }
            }, 300);
        }
    }

    /**
     * Each messaging id maps to a package from SharingConfig, and the download id saves to the
     * gallery instead. An id not listed does nothing.
     */
    private void dispatchShare(int viewId, String fileSystemPath) {
        switch (viewId) {
            case R.id.iv_spanduk_share_whats_app:
                shareToApp(SharingConfig.whatsappPackage, fileSystemPath);
                break;
            case R.id.iv_spanduk_share_facebook_app:
                shareToApp(SharingConfig.messengerPackage, fileSystemPath);
                break;
            case R.id.iv_spanduk_share_teligram_app:
                shareToApp(SharingConfig.telegramPackage, fileSystemPath);
                break;
            case R.id.rl_btn_download_invoice_payment_success:
                saveImageToGallery(fileSystemPath);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 119 is the request code used in requestPermission. On denial nothing happens and any
        // pending target stays set.
        if (requestCode == 119) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionThenShare();
            }
        }
    }

    private void shareImageGeneric(String fileSystemPath) {
        // The server message is shared as it is.
        String promotionMessage = spandukDigitalBannerInfo.getShareAdMessage();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        File imageFile = new File(fileSystemPath);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, promotionMessage);
        // Before Android N a file URI is shared. From N on, a content URI comes from the provider
        // authority "com.rentebex.provider", which must match the provider declared for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this, "com.rentebex.provider", imageFile));
        }
        // Lets the receiving app read the content URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is shown with an empty title.
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    protected void requestPermission() {

        // When a rationale is due, only a toast is shown and no request is made, so the user has
        // to enable the permission in settings.
        if (DeviceUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
        }
    }

    private void shareToApp(String packageName, String filePath) {
        // Any failure here, such as no activity found when the target app is not installed, is
        // logged to Crashlytics and replaced by opening that app's store page.
        try {
            String promotionMessage = spandukDigitalBannerInfo.getShareAdMessage();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            File imageFile = new File(filePath);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, promotionMessage);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            else {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this, "com.rentebex.provider", imageFile));
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Restricting the intent to one package skips the chooser.
            sharingIntent.setPackage(packageName);
            startActivity(sharingIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            openPlayStore(packageName);
        }
    }

    public void saveImageToGallery(String filePath) {

        // This may be null when the saved file is missing, and it is passed on as is.
        Bitmap imageToSave = decodeImageFile(filePath);

        String imagePath = BitmapUtils.saveToGallery(imageToSave, false);
        // The snackbar and media scan happen only when saveToGallery returns a non-empty path.
        if (!TextUtils.isEmpty(imagePath)) {
            SnackbarHelper.showMessage(findViewById(R.id.container), getString(R.string.download_complete_message));
            // Scanning lets the media store index the new file so gallery apps list it. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(SpandukBannerShareActivity.this,
                    new String[]{imagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Decodes the image at full size. It returns null if the file does not exist, and
     * BitmapFactory also returns null if the data cannot be decoded.
     */
    private Bitmap decodeImageFile(String fileSystemPath) {
        File file = new File(fileSystemPath);
        Bitmap imageBitmap = null;
        if (file.exists()) {
            imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return imageBitmap;
    }

    private void focusPhoneInput() {
        phoneNumberInput.requestFocus();
        phoneNumberInput.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the focus came from code rather than a touch.
        imm.showSoftInput(phoneNumberInput, InputMethodManager.SHOW_FORCED);
        phoneNumberInput.setCursorVisible(true);
        // A new listener replaces the previous one on each tap, keeping cursor visibility in step
        // with focus from then on.
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneNumberInput.setCursorVisible(true);
                } else {
                    phoneNumberInput.setCursorVisible(false);
                }
            }
        });
    }

    private void openPlayStore(final String appPackageName) {
        try {
            // Tries the store app's market scheme first and falls back to the web store page when
            // no activity handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
