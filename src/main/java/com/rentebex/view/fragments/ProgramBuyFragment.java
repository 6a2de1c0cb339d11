/*
 * Shows the purchase step of a program screen: it reads a page and a program from the fragment
 * arguments, finds the program's biller, and lists that biller's products in a RecyclerView.
 * Product ids from SegmentationManager decide which products appear and in what order, and one of
 * them is preselected as recommended. Data is read in onCreate, and views are bound and then
 * filled in onCreateView. A tapped product is passed to the host activity through
 * ProductSelectionListener. Tapping the questions row opens ProgramQuestionActivity for the same
 * program.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.others.extradata.segmentation.Page;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.view.activity.segmentation.ProgramQuestionActivity;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ProgramBuyFragment extends Fragment implements SelectionAdapter.ItemSelectedListener {

    private Page page;
    private Program program;
    private Biller biller;

    private int selectedId;
    /**
     * Product ids in priority order from SegmentationManager; filterProducts keeps only products
     * whose id is listed here, so null or empty leaves the product list empty.
     */
    private ArrayList<Integer> selectedProductIds;

    /**
     * The host activity, set in onAttach and cleared in onDetach, so a selection made after
     * detaching is not forwarded.
     */
    private ProductSelectionListener listener;

    private CustomTextView titleView;
    private CustomTextView faqView;
    private NetworkImageView programIconView;
    private LinearLayout questionsContainer;

    private RecyclerView productRecyclerView;
    private SelectionAdapter productAdapter;

    public interface ProductSelectionListener {
        void onProductSelected(Product product);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails at attach time if the host does not implement the interface, and the
        // rethrown exception names the offending context.
        try {
            listener = (ProductSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnProductSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, which comes before onCreateView, so page, program and biller are ready
        // when populateViews needs them.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_pro_buy_fragment, container, false);
        // Views are bound first because populateViews writes into them.
        bindViews(v);
        populateViews();
        return v;
    }

    private void initData() {
        // The arguments must hold Page and Program JSON keyed by their class names; without
        // arguments the reads below fail.
        Bundle bundle = getArguments();
        page = new Gson().fromJson(bundle.getString(Page.class.getName()), Page.class);
        program = new Gson().fromJson(bundle.getString(Program.class.getName()), Program.class);
        // The biller may be null if no AYO_PROGRAM biller matches the program's code;
        // setupProducts then skips filtering and shows an empty list.
        biller = RechargeDataHelper.getInstance().findBiller(RechargeCategory.AYO_PROGRAM.getCode(), program.getBillerCode());
        selectedProductIds = SegmentationManager.getInstance().getProductsPriority();
        selectedId = SegmentationManager.getInstance().getProductId();
    }

    private void bindViews(View view) {
        bindHeaderViews(view);
        setupRecyclerView(view);
    }

    private void bindHeaderViews(View view) {
        programIconView = view.findViewById(R.id.iv_program_icon);
        titleView = view.findViewById(R.id.tv_title_page);
        faqView = view.findViewById(R.id.tv_have_question);
        questionsContainer = view.findViewById(R.id.have_questions_container);
        // The whole questions row is the click target, not just the FAQ text.
        questionsContainer.setOnClickListener(clickedView -> onQuestionsClicked(clickedView));
    }

    private void onQuestionsClicked(View v) {
        openQuestions();
    }

    private void setupRecyclerView(View view) {
        productRecyclerView = view.findViewById(R.id.recycler_view_products);
        // Nested scrolling is off and the size is fixed, and up to ten off-screen item views are
        // kept before recycling.
        productRecyclerView.setNestedScrollingEnabled(false);
        productRecyclerView.setHasFixedSize(true);
        productRecyclerView.setItemViewCacheSize(10);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void openQuestions() {
        Intent intent = new Intent(getActivity(), ProgramQuestionActivity.class);
        // The program is handed on as JSON under its class name, the same key this fragment reads
        // its own arguments from.
        intent.putExtra(Program.class.getName(), new Gson().toJson(program));
        startActivity(intent);
    }

    private void populateViews() {
        populateHeader();
        setupProducts();
    }

    private void setupProducts() {
        if (biller != null) {
            // The biller field now points to the filtered copy, not the instance from
            // RechargeDataHelper.
            biller = filterProducts(biller);
        }
        // If biller was null, an empty product list is shown.
        productAdapter = new SelectionAdapter(SelectionType.PRODUCT_AYOUNTUNG, new Gson().toJson(biller != null ? biller.getProductDetails() : new ArrayList<Product>()), this);
        productRecyclerView.setAdapter(productAdapter);
    }

    private Biller filterProducts(Biller biller) {
        ArrayList<Product> productDetails = biller.getProductDetails();
        //Keep only the prioritised products, in priority order
        ArrayList<Product> tempProducts = new ArrayList<>();
        if (selectedProductIds != null) {
            for (Integer selectedPId :
                    selectedProductIds) {
                // Every product is scanned for each id, so ids [5, 3, 9] against products 3, 5, 7
                // give [5, 3], with 9 dropped because nothing matches.
                for (int i = 0; i < productDetails.size(); i++) {
                    Product p = productDetails.get(i);
                    if (p.getpId() == selectedPId) {
                        tempProducts.add(p);
                    }
                }
            }
        }
        //Mark the second product (or the only one) as selected and recommended
        if (tempProducts.size() > 1) {
            // With [5, 3] the product with id 3, at index 1, is the one marked.
            tempProducts.get(1).setSelected(true);
            tempProducts.get(1).setRecommended(true);
        } else if (tempProducts.size() == 1) {
            tempProducts.get(0).setSelected(true);
            tempProducts.get(0).setRecommended(true);
        }
        //Make a copy (deep) of the biller provided
        Biller tempBiller = new Gson().fromJson(new Gson().toJson(biller), Biller.class);
        tempBiller.setProductDetails(new ArrayList<>(tempProducts));
        return tempBiller;
    }

    private void populateHeader() {
        programIconView.loadImage(program.getProgramIconUrl(), 0);
        titleView.setText(page.getTitle());
        // The FAQ text is wrapped in an underline tag and rendered as HTML.
        faqView.setHtmlText("<u>" + program.getFAQText() + "</u>");
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onItemSelected(Object object, int position) {
        // The cast holds because setupProducts builds the adapter from a Product list.
        Product product = (Product) object;
        if (listener != null)
            listener.onProductSelected(product);
    }
}
