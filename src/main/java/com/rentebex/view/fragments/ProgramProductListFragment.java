/*
 * Lists products whose program price can be compared with the regular price, built from stored
 * upselling price data and the recharge data for pulsa, data packages and prepaid electricity.
 * initData gives each comparison group a priority, matches products against the comparison map,
 * and sorts the result so the highest priority comes first. The view shows the page's heading,
 * footnote and link text. A "see all" row opens a web page of every comparison and records a
 * tracking event.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.Program.ProgramProductPriceComparison;
import com.rentebex.model.others.extradata.segmentation.Page;
import com.rentebex.model.others.extradata.segmentation.ProductList;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.adapter.ProductListAdapter2;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProgramProductListFragment extends Fragment {

    private List<ProductList> products;
    /**
     * Price comparisons keyed by id as a string; stays null when no upselling data is stored, and
     * then no product is listed.
     */
    private HashMap<String, ProgramProductPriceComparison> priceComparisons;
    private Page page;
    private Program program;

    private CustomTextView headingView, footNoteView, seeAllView;
    private RecyclerView recyclerView;
    private ProductListAdapter2 adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_product_list, container, false);
        bindViews(view);
        populateViews(view);
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        page = new Gson().fromJson(bundle.getString(Page.class.getName()), Page.class);
        program = new Gson().fromJson(bundle.getString(Program.class.getName()), Program.class);
        int i;
        // The stored data is read through three separate getter calls.
        if (AppPreferences.getUpsalingProgramProductPriceData() != null) {
            priceComparisons = AppPreferences.getUpsalingProgramProductPriceData().getProducts();
            ArrayList<Integer> comparisonProductGroupIds = AppPreferences.getUpsalingProgramProductPriceData().getComparisonProductGroupIds();
            // Earlier group ids get a higher priority
            for (i = 0; i < comparisonProductGroupIds.size(); i++) {
                Integer groupId = comparisonProductGroupIds.get(i);
                if (priceComparisons.containsKey(String.valueOf(groupId))) {
                    // Priority is the list length minus the index, so ids [12, 7, 30] get 3, 2 and
                    // 1; every listed id ends with a priority of at least 1.
                    priceComparisons.get(String.valueOf(groupId)).setPriority(comparisonProductGroupIds.size() - i);
                }
            }
        }
        // Billers from the three categories are joined in this order, which also orders
        // equal-priority products after sorting, because Collections.sort is stable.
        ArrayList rechargeDataList = new ArrayList<>();
        rechargeDataList.addAll(RechargeCategory.PULSA.getCategoryData().getRechargeData());
        rechargeDataList.addAll(RechargeCategory.PAKET_DATA.getCategoryData().getRechargeData());
        rechargeDataList.addAll(RechargeCategory.LISTRIK_PREPAID.getCategoryData().getRechargeData());

        products = new ArrayList<>();
        for (Biller biller : (ArrayList<Biller>) rechargeDataList) {
            for (i = 0; i < biller.getProductDetails().size(); i++) {
                ProgramProductPriceComparison pptc = priceComparisons != null
                        ? priceComparisons.get(String.valueOf(biller.getProductDetails().get(i).getpId())) : null;
                // Only comparisons with a priority above zero produce a row.
                if (pptc != null && pptc.getPriority() > 0) {
                    ProductList productList = new ProductList();
                    productList.setIconURL(biller.getLogo());
                    productList.setPriority(pptc.getPriority());
                    productList.setProductName(biller.getProductDetails().get(i).getProductName());
                    productList.setPrice(AyoUtils.formatCurrency(biller.getProductDetails().get(i).getRentebexPrice()));
                    productList.setProgramPrice(AyoUtils.formatCurrency(pptc.getProgramPrice()));
                    // If the two prices parse to 10000 and 9500, the saving is 500; if the program
                    // price were 10500 the result would be -500.
                    long amount = AyoUtils.parseAmountToLong(biller.getProductDetails().get(i).getRentebexPrice()) - AyoUtils.parseAmountToLong(pptc.getProgramPrice());
                    // A saving that is zero or negative is shown as an empty string.
                    productList.setHematPrice(amount > 0 ? AyoUtils.formatLongAmount(amount) : "");
                    products.add(productList);
                }
            }
        }

        // Sorts by descending priority, so the highest priority comes first, which is the first
        // group id in the preference list.
        Collections.sort(products, (o1, o2) -> ProgramProductListFragment.compareByPriority(o2, o1));
    }

    /**
     * Ascending comparison that returns 0, 1 or -1; the caller swaps its arguments to get
     * descending order.
     */
    private static int compareByPriority(ProductList productList1, ProductList productList2) {
        if (productList1.getPriority() - productList2.getPriority() == 0) return 0;
        return productList1.getPriority() > productList2.getPriority() ? 1 : -1;
    }

    private void trackProgramView() {
        if (program != null) {
            CleverTapManager.getInstance().trackProgramPriceComparisonViewed(program.getProgramCode(), program.getProgramName());
        }
    }

    private void bindViews(View view) {
        headingView = view.findViewById(R.id.ctv_program_product_list_heading);
        footNoteView = view.findViewById(R.id.ctv_foot_note);
        seeAllView = view.findViewById(R.id.ctv_see_all_comparisons);
        recyclerView = view.findViewById(R.id.rcv_program_product_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void populateViews(View view) {
        // The adapter is set only when the page's own product list is non-empty, but it shows the
        // products built in initData.
        if (page != null && page.getProductList() != null && page.getProductList().size() > 0) {
            adapter = new ProductListAdapter2(getActivity(), products);
            recyclerView.setAdapter(adapter);
        }
        view.findViewById(R.id.ll_see_all_comparisons).setOnClickListener(v -> onSeeAllClicked(v));
        // These lines read page without the null check used above.
        headingView.setText(page.getTitle());
        footNoteView.setText(page.getFootnote());
        seeAllView.setHtmlText("<u>" + page.getLinkText() + "</u>");
    }

    private void onSeeAllClicked(View v) {
        if (getActivity() != null) {
            // The extra parameters begin with "&", so the price list URL is expected to already
            // carry a query string; it names both the upselling program and the user's current
            // program.
            String url = page.getProgramPriceListURL() + "&upsellingProgram=" + program.getProgramCode() +
                    "&currentProgram=" + SegmentationManager.getInstance().getCurrentProgramData().getProgramCode();
            Intent seeAllProductsIntent = new Intent(getActivity(), WebActivity.class);
            seeAllProductsIntent.putExtra("link", url);
            seeAllProductsIntent.putExtra("title", String.format(AppController.getInstance().getString(R.string.see_all_comparisons_text_title), program.getProgramName()));
            startActivity(seeAllProductsIntent);
            // The custom transition is applied after startActivity so it affects this launch.
            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            // The comparison event is sent only when the see-all page is opened, and only if a
            // program was parsed.
            trackProgramView();
        }
    }
}
