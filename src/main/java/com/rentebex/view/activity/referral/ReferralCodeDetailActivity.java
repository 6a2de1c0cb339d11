/*
 * Shows the user's referral code, titles and a shareable image, all read from the stored
 * ReferralData, plus two instruction rows that open the bonus list or the instruction screen. The
 * download and share buttons both go through saveReferralImage, which snapshots the sharing
 * container into a bitmap, saves it through BitmapUtils and then either shows a download message
 * or sends the file through a chooser. From API 23 on, saving needs the write-storage permission;
 * when it is missing, requestPermission asks with code 100. shareAfterSave records which button
 * was pressed, so onRequestPermissionsResult can repeat the same action once permission is
 * granted.
 */
package com.rentebex.view.activity.referral;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.model.user.ReferralData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.GenericFileProvider;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.io.File;

public class ReferralCodeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag of the bonus summary row; a click on it opens the bonus list, and a click on the other
     * row opens the instructions.
     */
    private static final int FIRST_ITEM = 0;

    private LinearLayout instructionContainer, shareAppContainer;
    private CustomTextView titleText, messageText, referralCodeText, copyCodeText, referralCodeContainerText;
    private RelativeLayout sharingContainer;
    private LinearLayout downloadContainer, shareContainer;
    private NetworkImageView referralImageView;
    /**
     * Holds the pending action across the permission request, since the permission callback
     * carries no flag of its own.
     */
    private boolean shareAfterSave;
    private ReferralData referralData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code_detail);

        initData();
        initViews();
        populateViews();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.rl_instruction_container) {
            // The tag is the row index set in buildInstructionRows; only those row containers
            // register this class as their click listener.
            onInstructionClicked((Integer) v.getTag());
        }
    }

    private void initData() {
        referralData = AppPreferences.getUserData().getReferral();
    }

    private void initViews() {
        initTextViews();
        initButtonsAndImage();
        initInstructionViews();
    }

    private void initTextViews() {
        titleText = findViewById(R.id.ctv_referral_code_title_text);
        messageText = findViewById(R.id.ctv_referral_code_message);
    }

    private void initButtonsAndImage() {
        referralCodeContainerText = findViewById(R.id.ctv_referral_code_referral_code_container_layout);
        copyCodeText = findViewById(R.id.ctv_copy_referral_code_referral_detail_screen);
        shareAppContainer = findViewById(R.id.ll_share_app_container);
        sharingContainer = findViewById(R.id.rl_refferral_sharing_container);
        downloadContainer = findViewById(R.id.ll_download_refferal);
        shareContainer = findViewById(R.id.ll_share_refferal);
        referralImageView = findViewById(R.id.iv_refferral_image);
        referralCodeText = findViewById(R.id.tv_refferral_code);

        // Download and share use method references, so onClick handles only the instruction rows.
        downloadContainer.setOnClickListener(this::onDownloadClicked);
        shareContainer.setOnClickListener(this::onShareClicked);
    }

    private void onDownloadClicked(View v) {
        saveReferralImage(false);
    }

    private void onShareClicked(View v) {
        saveReferralImage(true);
    }

    private void saveReferralImage(boolean forShare) {
        // Stored before the permission check so that a later grant repeats the action the user
        // chose.
        shareAfterSave = forShare;
        // Below API 23 the permission is granted at install time, so the else branch saves without
        // any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DeviceUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String imagePath = BitmapUtils.saveBitmap(captureSharingView(),forShare);

                // The chooser opens only when sharing and a path came back; every other case,
                // including a share with an empty path, shows the download message.
                if (forShare && !TextUtils.isEmpty(imagePath)) {
                    shareImage(imagePath);
                }else{
                    SnackbarHelper.show(findViewById(R.id.container), "Download completed");
                }

                // The media scanner indexes the saved file so gallery apps can find it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(ReferralCodeDetailActivity.this, new String[]{imagePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } else requestPermission();
        } else {
            String imagePath = BitmapUtils.saveBitmap(captureSharingView(),forShare);

            if (forShare && !TextUtils.isEmpty(imagePath)) {
                shareImage(imagePath);
            }else{
                SnackbarHelper.show(findViewById(R.id.container), "Download completed");
            }

            MediaScannerConnection.scanFile(ReferralCodeDetailActivity.this, new String[]{imagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    public Bitmap captureSharingView() {
        // The border background is set only for the snapshot and is replaced by white afterwards,
        // so the saved image has a frame that the screen does not show.
        sharingContainer.setBackgroundResource(R.drawable.border_rentebex_banks_transfer);
        sharingContainer.setDrawingCacheEnabled(true);
        sharingContainer.buildDrawingCache();

        Bitmap b = sharingContainer.getDrawingCache();
        Rect frame = new Rect();
        sharingContainer.getWindowVisibleDisplayFrame(frame);

        // Crops the drawing cache from its top-left corner to the container's current width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, sharingContainer.getWidth(), sharingContainer.getHeight());
        sharingContainer.destroyDrawingCache();
        sharingContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        return bitmap;
    }

    private void shareImage(String imagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");
        File imageFileToShare = new File(imagePath);

        share.putExtra(Intent.EXTRA_TEXT, getShareText());
        // From API 24 on, a file URI passed to another app throws FileUriExposedException, so a
        // content URI from the provider is used; its authority string has to match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT < 24) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare));
        } else {
            Uri uri = GenericFileProvider.getUriForFile(this, "com.rentebex.provider", imageFileToShare);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // Lets the receiving app read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share,""));
    }

    private void initInstructionViews(){
        instructionContainer = findViewById(R.id.ll_referral_instruction_info_container);
    }

    private void populateViews() {
        populateTitles();
        populateReferralCode();
        buildInstructionRows();
    }

    private void populateTitles() {
        messageText.setText(referralData.getSubTitleText());
        titleText.setText(referralData.getTitleText());
    }

    private void populateReferralCode() {
        referralCodeContainerText.setText(referralData.getReferralCode());
        referralCodeText.setText(referralData.getReferralCode());
        AyoUtils.setCopyOnClick(copyCodeText, referralData.getReferralCode(), false);
        loadSharingImage();
    }

    private void loadSharingImage() {
        referralImageView.loadImage(referralData.getSharingReferralImage(), R.mipmap.promotion);
    }

    private void buildInstructionRows() {
        // Always builds exactly two rows: index 0 is the bonus summary and index 1 is the terms
        // row.
        for(int i=0; i<2; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.row_how_to_use_referral, null);
            CustomTextView primaryText = view.findViewById(R.id.ctv_referral_instruction_primary_text);
            CustomTextView secondaryText = view.findViewById(R.id.ctv_referral_instruction_secondary_text);
            ImageView iconView = view.findViewById(R.id.iv_instruction_icon);
            RelativeLayout container = view.findViewById(R.id.rl_instruction_container);

            if(i== FIRST_ITEM) {
                primaryText.setText(referralData.getBonusAmountTitleText()+" "+AyoUtils.formatLongAmount(referralData.getTotalBonusAmount()));
                secondaryText.setText(referralData.getBonusAmountSubTitleText());
                // A total bonus of zero shows the sad icon; any other amount shows the happy one.
                if(referralData.getTotalBonusAmount() == 0) {
                    iconView.setImageResource(R.drawable.svg_emoji_sad);
                } else {
                    iconView.setImageResource(R.drawable.svg_emoji_happy);
                }
            } else {
                primaryText.setText(referralData.getTncTitleText());
                secondaryText.setText(referralData.getTncSubTitleText());
            }

            instructionContainer.addView(view);

            container.setOnClickListener(this);

            // The index stored as the tag is read back in onClick to tell the two rows apart.
            container.setTag(i);
        }
    }

    private String getShareText() {
        // Reads the code from the container text view, which populateReferralCode filled with the
        // referral code.
        return String.format(getResources().getString(R.string.referral_twitter_share_text), referralCodeContainerText.getText().toString());
    }

    protected void requestPermission() {
        // When a rationale should be shown, only a toast appears and no request is made, so the
        // user has to grant the permission in settings.
        if (DeviceUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Request code 100 is the value matched in onRequestPermissionsResult.
            DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array or a denial does nothing, leaving the pending action
                // unrun.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the remembered download or share; with the permission now held, it
                    // goes straight to saving.
                    saveReferralImage(shareAfterSave);
                }
                break;
            default:
                break;
        }
    }

    private void onInstructionClicked(int position) {
        if(position == FIRST_ITEM) {
            openReferralBonus();
        } else {
            openInstructions();
        }
    }

    private void openReferralBonus() {
        Intent intent = new Intent(this, ReferralBonusEarnedActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void openInstructions() {
        Intent intent = new Intent(this, ReferralInstructionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
