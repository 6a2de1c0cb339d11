/*
 * A bottom sheet built entirely in setupDialog. It first copies its arguments into fields, then
 * fills a title and a list driven by DeepLinkAdapter. The adapter reports the chosen link and its
 * position back through onDeepLinkOpened. That callback sends the click to CleverTapManager
 * together with the product's name, code and types, then dismisses the sheet.
 */
package com.rentebex.view.category;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.listeners.DeepLinkListener;
import com.rentebex.model.productdiscovery.ProductDiscoveryDeepLink;
import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;
import com.rentebex.view.adapter.DeepLinkAdapter;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet listing the deep links of one discovered product. Picking one records the click,
 * opens the link (the adapter does that) and closes the sheet. The arguments are read when the
 * dialog is built, because the caller sets them after show().
 */
public class CategorySelectionFragment extends BottomSheetDialogFragment implements DeepLinkListener {

    private String source;
    private String title;
    private ProductDiscoveryProducts product;
    private ArrayList<ProductDiscoveryDeepLink> deepLinks;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The superclass setup runs first, and the content view is then replaced with this layout.
        super.setupDialog(dialog, style);

        View parentView = View.inflate(getContext(), R.layout.fragment_category_selection, null);
        dialog.setContentView(parentView);
        // initData must run before bindViews, because bindViews reads title, deepLinks and source.
        initData();
        bindViews(parentView);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Bundle arguments = getArguments();
        // The source is stored as a Serializable and cast back to String.
        source = (String) arguments.getSerializable("source");
        product = (ProductDiscoveryProducts) arguments.getSerializable("product_data");
        // Because of erasure, this cast only checks that the value is an ArrayList. The element
        // types are checked when the adapter reads them.
        deepLinks = (ArrayList<ProductDiscoveryDeepLink>) arguments.getSerializable("deepLinks");
        title = arguments.getString("title");
    }

    private void bindViews(View view) {
        CustomTextView titleText = view.findViewById(R.id.ctv_category_selection_title);
        titleText.setText(title);

        RecyclerView deepLinkList = view.findViewById(R.id.rv_category_selection_deep_links);
        deepLinkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment passes itself as the listener, so a picked link calls onDeepLinkOpened. The
        // source is passed through to the adapter as well.
        deepLinkList.setAdapter(new DeepLinkAdapter(getActivity(), deepLinks, this, source));
    }

    @Override
    public void onDeepLinkOpened(ProductDiscoveryDeepLink deepLink, int position) {
        // The position is shifted by one, so the link at position 0 is reported as 1. The product
        // fields come from the "product_data" argument.
        CleverTapManager.getInstance().trackProductItemClicked(deepLink.getName(), deepLink.getCode(),
                product.getName(), product.getCode(), product.getCleverTapProductType(), product.getCleverTapClickType(),
                source, position + 1);
        // dismissAllowingStateLoss does not throw if the pick arrives after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }
}
