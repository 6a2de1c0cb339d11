/*
 * Collects the customer number for one flash-sale product and starts its payment. The flash
 * product, biller, product and category arrive as intent extras. If any is missing, the screen
 * shows an error and closes before any view is set up. Buying checks only that the number is not
 * empty. It then stores a TransactionData built from the biller, product and number, and opens
 * PaymentSelectionActivity under 1001 with the flash product as JSON. A finished payment closes
 * this screen and passes the result on.
 */
package com.rentebex.view.activity.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentebex.R;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Asks for the customer number (phone, meter or account) of a flash-sale product, then stores the
 * transaction and opens payment selection with the flash product, whose promo code the payment
 * screen applies.
 */
public class FlashSaleInputIdplActivity extends BaseActivity implements View.OnClickListener {

    private FlashSaleResponse.FlashProduct flashProduct;
    private Biller biller;
    private Product product;
    /**
     * All four fields are set only in initData and are checked before initViews runs, so later
     * code uses them without null checks.
     */
    private RechargeCategory rechargeCategory;

    private EditText accountInput;
    /**
     * Shown only while the last buy attempt had an empty number.
     */
    private CustomTextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_flash_sale_input);
        initData();
        // The biller and product were looked up by the caller and may be missing.
        if (flashProduct == null || biller == null || product == null || rechargeCategory == null) {
            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
    }

    private void initData() {
        Gson gson = new Gson();
        // Each extra is keyed by its class name; an absent extra parses to null and triggers the
        // early exit in onCreate.
        flashProduct = gson.fromJson(getIntent().getStringExtra(FlashSaleResponse.FlashProduct.class.getName()), FlashSaleResponse.FlashProduct.class);
        biller = gson.fromJson(getIntent().getStringExtra(Biller.class.getName()), Biller.class);
        product = gson.fromJson(getIntent().getStringExtra(Product.class.getName()), Product.class);
        rechargeCategory = (RechargeCategory) getIntent().getSerializableExtra(RechargeCategory.class.getName());
    }

    private void initViews() {
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_flash_sale);
        toolbarView.setToolbarTitle(rechargeCategory.getDisplayTitle());

        NetworkImageView billerIcon = findViewById(R.id.iv_biller_screen_flash_sale);
        // The flash product's own icon is used, falling back to the biller's logo when it is
        // empty.
        billerIcon.load(TextUtils.isEmpty(flashProduct.getBillerIcon()) ? biller.getLogo() : flashProduct.getBillerIcon());
        ((CustomTextView) findViewById(R.id.tv_product_screen_flash_sale)).setText(flashProduct.getProductName());
        ((CustomTextView) findViewById(R.id.tv_sale_price_screen_flash_sale)).setText(AyoUtils.formatCurrency(String.valueOf(flashProduct.getSalePrice())));
        CustomTextView priceText = findViewById(R.id.tv_price_screen_flash_sale);
        priceText.setText(AyoUtils.formatCurrency(String.valueOf(flashProduct.getPrice())));
        // OR-ing the flag strikes out the original price and keeps the text's other paint flags.
        priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ((CustomTextView) findViewById(R.id.tv_account_header_screen_flash_sale)).setText(rechargeCategory.getHeaderAccountNumber());
        accountInput = findViewById(R.id.et_account_screen_flash_sale);
        accountInput.setHint(rechargeCategory.getHintAccountNumber());
        errorText = findViewById(R.id.tv_error_screen_flash_sale);
        findViewById(R.id.btn_buy_screen_flash_sale).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_buy_screen_flash_sale) {
            String accountNumber = accountInput.getText().toString().trim();
            // Only emptiness is checked, after trimming; for example "  " counts as empty, while
            // any other text is accepted as it is.
            if (TextUtils.isEmpty(accountNumber)) {
                errorText.setText(getString(R.string.invalid_account_number));
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            errorText.setVisibility(View.GONE);
            AyoUtils.hideKeyboard(this, accountInput);
            // The transaction is stored before payment selection opens, so it is in place when
            // that screen starts.
            saveTransaction(accountNumber);
            openPaymentSelection();
        }
    }

    /**
     * Stored the way the category screen stores a prepaid purchase: the biller carries only the
     * chosen product.
     */
    private void saveTransaction(String accountNumber) {
        ArrayList<Product> selectedProducts = new ArrayList<>();
        // The biller is sent with only the chosen product in its product list.
        selectedProducts.add(product);
        biller.setProductDetails(selectedProducts);

        TransactionData data = new TransactionData();
        switch (rechargeCategory) {
            // For these categories the biller's name stands as the category name.
            case LISTRIK_PREPAID:
            case GIFT_CARD:
            case GAME_VOUCHER:
            case DIGITAL_VOUCHER:
            case GOOGLE_PLAY:
                data.categoryName = biller.getBillerName();
                break;
            default:
                AyoCategory ayoCategory = RechargeDataHelper.getInstance().getAyoCategory(rechargeCategory.getCode());
                // Other categories use the name from recharge data, or the enum's own category
                // name when RechargeDataHelper has none.
                data.categoryName = ayoCategory != null ? ayoCategory.getCategoryName() : rechargeCategory.getCategoryName();
                break;
        }
        // The field holds whatever number was entered, such as a phone, meter or account number,
        // for every category.
        data.userPhone = accountNumber;
        data.network = biller;
        data.rechargeCategory = rechargeCategory;
        data.rentebexPrice = product.getRentebexPrice();
        data.productName = product.getProductName();
        // Stored as JSON, replacing any earlier stored transaction.
        AppPreferences.setTransactionData(new Gson().toJson(data));
    }

    private void openPaymentSelection() {
        Intent intent = new Intent(this, PaymentSelectionActivity.class);
        // The flash product goes along as JSON under "flashSaleProductInfo"; the payment screen
        // takes its promo code from it.
        intent.putExtra("flashSaleProductInfo", new Gson().toJson(flashProduct));
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished payment closes this screen too.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The payment's result and data are passed on unchanged to whatever opened this
            // screen. A cancelled payment leaves this screen open so the number can be changed.
            setResult(resultCode, data);
            finish();
        }
    }
}
