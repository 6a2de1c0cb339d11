/*
 * Shows one promotion passed in the launching intent: its banner, brand, offer, redemption and
 * condition HTML, expiry, promo code and an optional referral banner, greyed out when the
 * promotion is expired. Images inside the HTML are loaded through getDrawable, which returns a
 * placeholder at once, fills it from an AsyncTask and then sets the text again so the views
 * redraw. The buy button and the link open the promotion's link through the deep link handler and
 * close the screen. Sharing draws the details container into a bitmap after a short delay, saves
 * it, and sends it with the share URL through a chooser; on Android M and later it needs the
 * storage permission first.
 */
package com.rentebex.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.listeners.ReloadListener;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.GenericFileProvider;
import com.rentebex.utils.ImageStorage;
import com.rentebex.utils.SharingConfig;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class PromotionDetailActivity extends BaseActivity implements Html.ImageGetter {
  private static final String TAG = PromotionDetailActivity.class.getSimpleName();

  private Promotion promotion;
  /**
   * Taken from the "Source" extra and used only in the promotion-viewed analytics event.
   */
  private String source;
  /**
   * Taken from the "promotion_position" extra, -1 when that extra is absent, and used only for
   * analytics.
   */
  private int promotionPosition;
  private NetworkImageView banner, referralBanner;
  private CustomTextView brandName;
  private CustomTextView validity;
  private CustomTextView conditions;
  private CustomTextView offer;
  private CustomTextView expiredText;
  private CustomTextView expiredBadge;
  private CustomTextView redeemInfo;
  private CustomTextView promoCodeText, copyPromo;
  private CustomTextView howToRedeemTitle;
  private CustomTextView validityTitle;
  private CustomTextView conditionsTitle;
  private CustomTextView referralBannerText;
  private ToolbarView toolbar;
  private Button buyNowButton;
  private LinearLayout promoCodeLayout;
  private LinearLayout referralBannerInfo;
  private RelativeLayout promoCodeContainer;
  private ScrollView mainScroll;
  private LinearLayout detailsContainer;
  private LinearLayout detailsLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.promotion_detail_screen);
    readIntentExtras();
    initializeViews();
    populateViews();
    // populateViews has already called finish when promotion is null. Returning here skips the
    // analytics and the toolbar, because both read promotion.
    if (promotion == null) {
      return;
    }
    trackScreen();
    bindToolbar();
  }

  private void bindToolbar() {
    toolbar = (ToolbarView) findViewById(R.id.toolbar_view_promotion_detail);
    // Whether the share action is visible depends on both the shareable flag and the expired flag
    // of the promotion.
    toolbar.setSharePromoVisible(promotion.isShareable(), promotion.isExpired());
    toolbar.setToolbarViewSharePromotionClicked(new ReloadListener() {
      @Override public void onReload() {
        onShareClicked();
      }
    });
  }



  private void readIntentExtras() {
    promotion = getIntent().getParcelableExtra(Promotion.class.getSimpleName());
    source = getIntent().getStringExtra("Source");
    promotionPosition = getIntent().getIntExtra("promotion_position", -1);
    // The screen view is sent here, before the null check in onCreate, so it is recorded even when
    // the screen closes at once.
    AnalyticsTracker.getInstance().sendScreenView("Promotion Details");
    // The whole promotion is serialised to JSON only to write it to the debug log.
    Gson gson = new Gson();
    String howToRedeem = gson.toJson(promotion);
    DebugLogger.logWarning(PromotionDetailActivity.class,"howToRedeem:"+howToRedeem);
  }

  private void initializeViews() {
    mainScroll = (ScrollView) findViewById(R.id.scroll_view_main_promotion_container);
    banner = (NetworkImageView) findViewById(R.id.iv_banner_promotion_details);
    brandName = (CustomTextView) findViewById(R.id.tv_brand_name_promotion_details);
    offer = (CustomTextView) findViewById(R.id.tv_offer_promotion_details);
    redeemInfo = (CustomTextView) findViewById(R.id.tv_redeem_info_promotion_details);
    validity = (CustomTextView) findViewById(R.id.tv_validity_promotion_details);
    conditions = (CustomTextView) findViewById(R.id.tv_conditions_promotion_details);
    howToRedeemTitle = (CustomTextView) findViewById(R.id.ctv_how_to_redeem_title_promotion_details);
    validityTitle = (CustomTextView) findViewById(R.id.ctv_validity_title_promotion_details);
    conditionsTitle = (CustomTextView) findViewById(R.id.ctv_conditions_title_promotion_details);
    expiredText = (CustomTextView) findViewById(R.id.ctv_promo_expired_text);
    promoCodeContainer = (RelativeLayout) findViewById(R.id.rl_promocode_container);
    expiredBadge = (CustomTextView) findViewById(R.id.ctv_promo_expired_badge);
    referralBannerInfo = (LinearLayout) findViewById(R.id.ll_referral_promo_banner_info_container);
    referralBanner = (NetworkImageView) findViewById(R.id.iv_referral_promo_banner_image);
    referralBannerText = (CustomTextView) findViewById(R.id.ctv_referral_promo_banner_text);
    detailsContainer = (LinearLayout) findViewById(R.id.ll_promo_details_container);
    detailsLayout = (LinearLayout) findViewById(R.id.ll_promo_details);

    // The banner is sized here, before populateViews loads its image, so its height comes from the
    // screen width rather than from the image.
    sizeBanner();
    bindPromoCodeViews();
  }

  private void sizeBanner() {
    int leftRightMargin = DeviceUtils.dpToPixelsLegacy(30.0F);
    int bannerWidth = DeviceUtils.getScreenWidth() - leftRightMargin;
    // Keeps the banner at the configured aspect ratio. If the screen is 1080 px wide and the 30 dp
    // margin converts to 90 px, the width is 990, and a scale of 2.0 gives a height of 495; the
    // cast drops any fraction.
    int bannerHeight = (int) (bannerWidth / SharingConfig.bannerScale);
    banner.getLayoutParams().height = bannerHeight;
    banner.requestLayout();
  }

  private void bindPromoCodeViews() {
    copyPromo = (CustomTextView) findViewById(R.id.ctv_copy_promo_promodetail);
    promoCodeText = (CustomTextView) findViewById(R.id.ctv_promocode_promodetail);
    buyNowButton = (Button) findViewById(R.id.btn_buy_now_tv_brand_name_promotion_details);
    promoCodeLayout = (LinearLayout) findViewById(R.id.ll_promocode_container_promo_detail);
  }

  private void bindBuyButton() {
    // The buy button is hidden when it has no text, no link, or the promotion is expired;
    // otherwise a tap runs onLinkClicked.
    if (TextUtils.isEmpty(promotion.getButtonText()) || TextUtils.isEmpty(promotion.getLink()) || promotion.isExpired()) {
      buyNowButton.setVisibility(View.GONE);
    } else {
      buyNowButton.setText(promotion.getButtonText());
      buyNowButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onLinkClicked(v);
        }
      });
    }

    // The promo code row is made visible only for a non-empty code. The code is shown upper-cased,
    // but the original text is what gets copied.
    if (!TextUtils.isEmpty(promotion.getPromoCode())) {
      promoCodeText.setText(promotion.getPromoCode().toUpperCase());
      AyoUtils.setCopyOnClick(copyPromo, promotion.getPromoCode(), true);
      promoCodeLayout.setVisibility(View.VISIBLE);
      AyoUtils.setCopyButtonState(true,copyPromo);

    }
  }

  private void populateViews() {
    if (promotion == null) {
      // finish() does not return, so the method returns here itself.
      finish();
      return;
    }
    brandName.setText(promotion.getBrandName());
    offer.setText(promotion.getPromotionsName());

    String howToRedeem = promotion.getHowToRedeem();
    // div tags are stripped from the redeem text and from both labels before use; the details text
    // is passed to Html.fromHtml as it comes.
    howToRedeem = AyoUtils.stripDivTags(howToRedeem);

    String howToRedeemLabel = promotion.getHowToRedeemLabel();
    howToRedeemLabel = AyoUtils.stripDivTags(howToRedeemLabel);

    String detailsLabel = promotion.getDetailsLabel();
    detailsLabel = AyoUtils.stripDivTags(detailsLabel);

    DebugLogger.logWarning(PromotionDetailActivity.class,"howToRedeem:"+howToRedeem);
    // Passing this activity as the ImageGetter makes every img tag call getDrawable, which starts
    // one download per image.
    Spanned howToRedeemhtml = Html.fromHtml(howToRedeem, PromotionDetailActivity.this, null);
    redeemInfo.setHtmlTextWithImages(howToRedeemhtml,true);


    // Visibility is decided from the stripped HTML string, not from the rendered text, so content
    // made only of markup still counts as non-empty.
    redeemInfo.setVisibility(TextUtils.isEmpty(howToRedeem) ? View.GONE : View.VISIBLE);
    howToRedeemTitle.setVisibility(TextUtils.isEmpty(howToRedeem) ? View.GONE : View.VISIBLE);
    howToRedeemTitle.setText(TextUtils.isEmpty(howToRedeemLabel)? "" : howToRedeemLabel);
    validity.setText(promotion.getExpiryDate());
    validity.setVisibility(TextUtils.isEmpty(promotion.getExpiryDate()) ? View.GONE : View.VISIBLE);
    validityTitle.setVisibility(TextUtils.isEmpty(promotion.getExpiryDate()) ? View.GONE : View.VISIBLE);

    Spanned details = Html.fromHtml(promotion.getDetails(), PromotionDetailActivity.this, null);
    conditions.setHtmlTextWithImages(details,true);
    conditions.setVisibility(TextUtils.isEmpty(promotion.getDetails()) ? View.GONE : View.VISIBLE);
    conditionsTitle.setVisibility(TextUtils.isEmpty(promotion.getDetails()) ? View.GONE : View.VISIBLE);
    conditionsTitle.setText(TextUtils.isEmpty(detailsLabel) ? "" : detailsLabel);
    // Uses the same placeholder image that getDrawable uses for inline HTML images.
    banner.loadImage(promotion.getBanner(), R.mipmap.promotion);
    bindBuyButton();
    bindReferralBanner();

    // Expired styling runs last so that it can hide the buy button and the promo code container
    // after bindBuyButton has set them up.
    if(promotion.isExpired()){
      applyExpiredStyle();
    }
  }

  /**
   * Shows the banner icon and banner text only when {@link Promotion#isReferralPromo} is true.
   */
  private void bindReferralBanner() {
    if (promotion.isReferralPromo()) {
      referralBannerInfo.setVisibility(View.VISIBLE);
      referralBanner.setPlaceholder(0);
      referralBanner.load(promotion.getBannerIcon());
      referralBannerText.setHtmlText(promotion.getBannerText());

    }
  }

  public void onLinkClicked(View view) {
    // Does nothing when the link is null or empty, or when the promotion is expired. Otherwise the
    // link goes to the deep link handler as an ACTION_VIEW intent and this screen finishes.
    if (promotion.getLink() != null && !TextUtils.isEmpty(promotion.getLink())) {
      if (!promotion.isExpired()) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri deepLinkUri = Uri.parse(promotion.getLink()).buildUpon().build();
        intent.setData(deepLinkUri);
        DeepLinkHandler.getInstance().handleUri(intent);
        finish();
      }
    }
  }

  private void trackScreen() {
    Date promoExpiryDate = TimeUtils.parseDateOnly(promotion.getExpiryDateStamp());
    // The event is sent only when the expiry stamp parses to a date, so a promotion without a
    // parsable stamp records no view.
    if (promoExpiryDate != null) {
      CleverTapManager.getInstance()
          .trackPromotionViewed(source, promotion.getPromotionsName(), promotion.getPromoCode(), getPromoType(), promotion.getTags(), promotion.getBanner(),
              promoExpiryDate, promotionPosition);
    }
  }

  private String getPromoType() {
    // Referral promos are reported as "Discount Referral" and all others as "Promo".
    if (promotion.isReferralPromo()) {
      return "Discount Referral";
    } else {
      return "Promo";
    }
  }

  private void applyExpiredStyle() {
    ColorMatrix matrix = new ColorMatrix();
    // Saturation 0 turns both banners grey, the scroll view is faded to 40% opacity, and the
    // expired text and badge are shown.
    matrix.setSaturation(0);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    banner.setColorFilter(filter);
    referralBanner.setColorFilter(filter);
    mainScroll.setAlpha(0.4f);
    buyNowButton.setVisibility(View.GONE);
    promoCodeContainer.setVisibility(View.GONE);
    expiredText.setVisibility(View.VISIBLE);
    expiredBadge.setVisibility(View.VISIBLE);
  }
    private void onShareClicked() {

      // Below Android M no runtime check is made; from M on, the capture runs only if write
      // storage is already granted, and otherwise requestPermission runs instead.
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

      Handler handler = new Handler();
      // The Handler is bound to the calling thread's looper, so this must be called on the main
      // thread. The capture of detailsContainer runs 300 ms later, and the saved file path is then
      // shared.
      handler.postDelayed(new Runnable() {
        public void run() {
          Bitmap b = BitmapUtils.getBitmapFromView(detailsContainer);
          String PATH;
          PATH = ImageStorage.saveBitmap(b);
          shareScreenshot(PATH);
        }
      }, 300);
    }

    protected void requestPermission() {
      // When a rationale should be shown, only a toast appears and no request is made; otherwise
      // the permission is requested with request code 100 on M and later.
      if (DeviceUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",
            Toast.LENGTH_LONG).show();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        DeviceUtils.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
      }
    }

  private void shareScreenshot(String PATH) {
    // The share URL is wrapped in an anchor and passed through Html.fromHtml, so the text carries
    // the plain URL. With no URL, only the share string and a trailing space remain.
    String link = promotion.getBranchShareUrl() != null ? "<a href=\"" + promotion.getBranchShareUrl() + "\">" + promotion.getBranchShareUrl() + "</a>" : "";
    String text = getString(R.string.share_promo_text) + " " + Html.fromHtml(link);
    // The text is shared as it is.
    String share = text;
      Intent intent = new   Intent(android.content.Intent.ACTION_SEND);
      intent.setType("image/*");
        File imageFileToShare = new File(PATH);
        intent.putExtra(Intent.EXTRA_TEXT, share);
        // Before Android N a file Uri is attached directly. From N on, the file is exposed through
        // the file provider with this authority, and the read flag lets the receiving app open it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          Uri uri = Uri.fromFile(imageFileToShare);
          intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
          Uri outputFileUri = GenericFileProvider.getUriForFile(this, "com.rentebex.provider", imageFileToShare);
          intent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,""));
      }

  @Override public Drawable getDrawable(String url) {
    // Returns at once with a level-list drawable whose level 0 is the placeholder at its intrinsic
    // size. ImageLoadTask later adds the downloaded bitmap as level 1 and switches to it.
    LevelListDrawable d = new LevelListDrawable();
    Drawable empty = getResources().getDrawable(R.mipmap.promotion);
    d.addLevel(0, 0, empty);
    d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
    new ImageLoadTask().execute(url, d);
    return d;
  }

  /**
   * Task sub-class to download the image in Background without blocking the Main ui thread.
   */
  class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
    /**
     * The drawable returned to Html for this image; set in doInBackground and read in
     * onPostExecute.
     */
    private LevelListDrawable levelDrawable;

    @Override protected Bitmap doInBackground(Object... params) {
      String source = (String) params[0];
      levelDrawable = (LevelListDrawable) params[1];
      Log.d(TAG, "doInBackground " + source);
      Bitmap result = null;
      // Any failure to open the URL is printed and leaves the result null, as does a stream that
      // does not decode, so the placeholder stays in place.
      try {
        result = BitmapFactory.decodeStream(new URL(source).openStream());
      } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
      } catch (MalformedURLException mue) {
        mue.printStackTrace();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
      return result;
    }

    @Override protected void onPostExecute(Bitmap bitmap) {
      Log.d(TAG, "onPostExecute drawable " + levelDrawable);
      Log.d(TAG, "onPostExecute bitmap " + bitmap);
      if (bitmap != null) {
        BitmapDrawable d = new BitmapDrawable(bitmap);
        levelDrawable.addLevel(1, 1, d);
        // The bounds span the full width of detailsLayout, with a height computed from the bitmap
        // for that width, replacing the placeholder's intrinsic size.
        levelDrawable.setBounds(0, 0, detailsLayout.getWidth(), DeviceUtils.calculateScaledHeight(bitmap, detailsLayout.getWidth()));
        levelDrawable.setLevel(1);
        // setting the same text again makes the TextView pick up the loaded image
        if (!TextUtils.isEmpty(conditions.getText())) {
          CharSequence t = conditions.getText();
          conditions.setText(t);
          // Visibility is recomputed from the promotion's raw details, the same way populateViews
          // decides it.
          conditions.setVisibility(TextUtils.isEmpty(promotion.getDetails()) ? View.GONE : View.VISIBLE);
        }

        // The redeem text is refreshed the same way, since either view may hold the image that
        // just loaded; both views are refreshed for every image that arrives.
        if (!TextUtils.isEmpty(redeemInfo.getText())) {
          CharSequence t = redeemInfo.getText();
          redeemInfo.setText(t);
          redeemInfo.setVisibility(TextUtils.isEmpty(promotion.getHowToRedeem()) ? View.GONE : View.VISIBLE);
        }


      }
    }
  }
}
