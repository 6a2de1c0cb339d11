/*
 * Shows the products of one recharge category and opens a product's detail screen when an item is
 * tapped. The arguments supply the category enum, the category data as JSON and a source label.
 * These are read before the list is bound, and the adapter is built from that data. A tap asks the
 * server for product details behind a progress dialog. The reply then either opens
 * PaketWowProductDetailActivity or shows a snackbar, hides the item if it is out of stock, and
 * sends analytics events.
 */
package com.rentebex.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.StringBooleanIntListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.products.productdetail.ProductDetailResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.product.ProductDetailTask;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.product.paketwow.PaketWowProductDetailActivity;
import com.rentebex.view.adapter.PaketWowAdapter;
import com.rentebex.view.widgets.SnackbarHelper;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

public class PaketWowFragment extends Fragment {

    private RechargeCategory rechargeCategory;
    /**
     * Parsed with Gson from the "category_data" argument; its recharge data feeds the adapter.
     */
    private AyoCategory categoryData;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PaketWowAdapter adapter;
    private String source;
    /**
     * Set by recordPurchase to the biller looked up by the last response's biller id.
     */
    private Biller biller;

    public PaketWowFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paket_wow_fragment_layout, container, false);

        // Must run before setupAdapter, which reads categoryData.
        readArguments(savedInstanceState);
        bindViews(view);
        setupAdapter();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        // The arguments bundle must exist and hold these keys, or the reads here fail.
        rechargeCategory = (RechargeCategory) getArguments().getSerializable("recharge_category");
        String jsonCategoryData = getArguments().getString("category_data");
        categoryData = new Gson().fromJson(jsonCategoryData, AyoCategory.class);
        source = getArguments().getString("source");
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_paket_wow_products);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        adapter = new PaketWowAdapter(getActivity(), categoryData.getRechargeData(), createItemListener());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter reports a tap as a string, a flag and the item's position; the string is used as
     * the product id of the request.
     */
    private StringBooleanIntListener createItemListener() {
        StringBooleanIntListener paketWowListener = new StringBooleanIntListener() {
            @Override
            public void onTextChanged(String operator, boolean isOternalOperator, int position) {
                requestProductDetail(operator, isOternalOperator, position);
            }
        };
        return paketWowListener;
    }

    private ProgressDialog progressDialog;

    protected void showLoading(String loadingMessage) {
        // A new dialog is created only when none is showing, so repeated taps do not stack
        // dialogs. An empty or null message falls back to the generic loading text.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", TextUtils.isEmpty(loadingMessage) ? getString(R.string.loader_loading) : loadingMessage);
        }
    }

    protected void hideLoading() {
        // Any exception from dismissing is printed and reported to Crashlytics instead of
        // propagating.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void requestProductDetail(String productId, boolean isExternalOperator, int mRechargedataPosition) {
        showLoading(null);
        new ProductDetailTask(productId, new ResponseListener<ProductDetailResponse>() {
            @Override
            public void onSuccessfulResponse(ProductDetailResponse response) {
                hideLoading();
                // A screen left before the answer shows nothing.
                if (getActivity() == null)
                    return;
                showProductDetail(response, productId, isExternalOperator, mRechargedataPosition);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                // The dialog is dismissed before the activity check, so it closes even when the
                // screen is gone.
                hideLoading();
                if (getActivity() == null)
                    return;
                // Shows the server's error message with an okay action.
                SnackbarHelper.showSnackbar(getView(), errorVo.getMessage(), getResources().getString(R.string.okay), null);
            }
        }).execute();
    }

    private void showProductDetail(ProductDetailResponse response, String productId, boolean isExternalOperator, int mRechargedataPosition) {
        // Only an out-of-stock product from an external operator is blocked with the server
        // message. Every other case opens the detail screen, including out-of-stock products from
        // other operators.
        if (response.getData().getPaketWow().isOutOfStock() && isExternalOperator) {
            SnackbarHelper.showSnackbar(getView(), response.getMessage(), getResources().getString(R.string.okay), null);
        } else {
            Intent inputDenomAmount = new Intent(getContext(), PaketWowProductDetailActivity.class);
            // The whole response travels under the key of its class's simple name, together with
            // the product id and the source label.
            inputDenomAmount.putExtra(ProductDetailResponse.class.getSimpleName(), response);
            inputDenomAmount.putExtra("shouldOpenInputAddressView", false);
            inputDenomAmount.putExtra("productId", productId);
            inputDenomAmount.putExtra("source", source);
            getActivity().startActivity(inputDenomAmount);
        }

        // Out-of-stock items are removed from the list at the tapped position, whichever branch
        // ran above.
        if (response.getData().getPaketWow().isOutOfStock())
            adapter.hideItem(mRechargedataPosition);

        // The price is turned into a string here and parsed back into a long by recordPurchase.
        recordPurchase("" + response.getData().getRentebexPrice(), response.getData().getPaketWow().isOutOfStock(), response.getData().getBillerId());
    }

    private void recordPurchase(String rentebexPrice, boolean isOutOfStock, String billerId) {
        biller = RechargeDataHelper.getInstance().findBillerAcrossCategories(billerId);
        // The biller-selected event is sent for every response. The product-selected event is sent
        // only for out-of-stock products, using the biller's first product as a Product and
        // passing "Prepaid" as its type.
        CleverTapManager.getInstance().trackBillerSelected(rechargeCategory, source, biller);
        if (isOutOfStock)
            CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, (Product) biller.getProductDetails().get(0), "", AyoUtils.parseAmountToLong(rentebexPrice), "Prepaid", false);
    }
}
