/*
 * Shows a RecyclerView list where each biller's header row is followed by that biller's product
 * rows, and lets the user narrow one biller's products by filter tags. The constructor flattens
 * the billers into items and starts ProductLoadTask. The task's callback fills productsByBiller
 * and tagsByBiller and refreshes the list. The filter button on a biller row opens a
 * ListPopupWindow of tags, and its filterListener rewrites that biller's product list from
 * productsByBiller and rebuilds items. Tapping a product row reports the product and its biller id
 * to the ProductSelectedListener.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.product.ProductLoadTask;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ProductSelectedListener;
import com.rentebex.listeners.StatusChangeListener;
import com.rentebex.model.products.ProductFilterTag;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BillerAdapter extends SelectionAdapter {

    private Activity mActivity;
    /**
     * Filtering clears and refills the list returned by each biller's getProductDetails() and then
     * rebuilds items from these billers.
     */
    private List<Biller> billers;
    /**
     * Flat rows shown by the adapter: each biller followed by its current products. Every adapter
     * callback reads this by position, and buildItemList rebuilds it whenever billers or their
     * products change.
     */
    private List<ListItem> items;
    private String categoryName;
    /**
     * Keyed by biller id, then by tag name, to the products carrying that tag. The entry under the
     * product_filter_tag_all string holds the full list used to undo filtering. It stays empty
     * until ProductLoadTask delivers data.
     */
    private HashMap<String, HashMap<String, ArrayList<Product>>> productsByBiller = new HashMap<>();
    /**
     * Filter tags per biller id, each with a checked state. A biller row shows its filter button
     * only when this map holds at least one tag for it.
     */
    private HashMap<String, ArrayList<ProductFilterTag>> tagsByBiller = new HashMap<>();

    protected ProductSelectedListener selectionListener;

    @Override
    public void onBindViewHolder(ViewHolders.BaseHolder holder, int position) {
        bindHolder((ViewHolders.BaseHolder) holder, position);
    }

    @Override
    public ViewHolders.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    public BillerAdapter(Activity mActivity, List<Biller> billers, RechargeCategory category, ProductSelectedListener listener) {
        this.mActivity = mActivity;
        this.billers = billers;
        // Built at once so the rows show before product and tag data arrive. Until then no biller
        // has tags and every filter button is hidden.
        this.items = buildItemList(this.billers);
        this.category = category;
        categoryName = category.getServerName();
        selectionListener = listener;
        unavailableText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable();
        outOfStockText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock();
        loadData();
    }

    public List<Biller> getBillers() {
        return billers;
    }

    /**
     * Example: biller A with products p1 and p2, and biller B with p3, give [A, p1, p2, B, p3].
     * bindHolder treats type 1 rows as Biller and type 2 rows as Product.
     */
    private ArrayList<ListItem> buildItemList(List<Biller> billers) {
        ArrayList<ListItem> listItems = new ArrayList<>();
        for (Biller biller : billers) {
            listItems.add(biller);
            listItems.addAll(biller.getProductDetails());
        }
        return listItems;
    }

    /* BEGIN ListItem Adapter Methods */
    @Override
    public long getItemId(int position) {
        // Type 2 rows are products and use their product id. Any other row is treated as a biller
        // and uses its hashCode.
        if (items.get(position).getListItemType() == 2) {
            return ((Product) items.get(position)).getpId();
        } else {
            return ((Biller) items.get(position)).hashCode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getListItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolders.BaseHolder createHolderForType(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 gets the biller header layout. Type 2 and any unknown type get the product row
        // layout.
        switch (viewType) {
            case 1:
                return new ViewHolders.BillerProductHolder(inflater.inflate(R.layout.row_pulsa_paket_data_operator, parent, false));
            case 2:
                View view = inflater.inflate(R.layout.item_row_product, parent, false);
                return new ViewHolders.ProductSelectorHolder(view);
            default:
                return new ViewHolders.ProductSelectorHolder(inflater.inflate(R.layout.item_row_product, parent, false));
        }
    }

    @Override
    public void bindHolder(ViewHolders.BaseHolder holder, int position) {
        ListItem item = items.get(position);

        switch (item.getListItemType()) {
            case 1:
                bindBiller((ViewHolders.BillerProductHolder) holder, (Biller) item);
                break;

            case 2:
                // The listener looks the product up again from items at the adapter position it is
                // given, so it reads the list as it is at click time rather than the item bound
                // here.
                bindProductRowWithListener((ViewHolders.ProductSelectorHolder) holder, (Product) item, position, new ItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object data, int adapterPosition) {
                        if (selectionListener != null) {
                            Product product = (Product) items.get(adapterPosition);
                            selectionListener.onProductSelected(product.getBillerId(), product);
                        }
                    }
                });
                break;
        }
    }

    private void bindBiller(ViewHolders.BillerProductHolder holder, Biller biller) {
        try {
            // The heading is the capitalized category server name followed by the biller name. The
            // biller id goes on both the button and anchor tags because showFilterMenu reads the
            // id back from the anchor.
            holder.getNameText().setText(AyoUtils.capitalize(categoryName) + " " + biller.getBillerName());
            holder.getLogoImage().loadWithPlaceholder(biller.getLogo(), R.mipmap.shared_ic_launcher);
            holder.getFilterButton().setTag(biller.getBillerId());
            holder.getAnchorView().setTag(biller.getBillerId());

            // The button appears only once ProductLoadTask has supplied at least one tag for this
            // biller.
            if (tagsByBiller != null && tagsByBiller.containsKey(biller.getBillerId()) &&
                    tagsByBiller.get(biller.getBillerId()).size() > 0) {
                holder.getFilterButton().setVisibility(View.VISIBLE);

            } else {
                holder.getFilterButton().setVisibility(View.GONE);
            }

            // Color.parseColor throws on a malformed code. The catch below then logs the value,
            // and the click listener set after this line is not attached for that bind.
            holder.getRootView().setBackgroundColor(Color.parseColor(biller.getColorCode()));
            holder.getFilterButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterMenu(holder.getAnchorView(), holder.getAdapterPosition());
                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("populateData color code" + biller.getColorCode());
        }
    }

    /************************************************************************
     * FILTERING
     ***********************************************************************/

    private void showFilterMenu(View anchorView, int billerAdapterPosition) {
        // The biller id comes back from the anchor's tag, set in bindBiller, and picks which tag
        // list the popup shows.
        String billerId = (String) anchorView.getTag();

        ListPopupWindow filterPopup = createFilterPopup(anchorView, tagsByBiller.get(billerId), billerId, billerAdapterPosition);

        filterPopup.show();

    }

    private ListPopupWindow createFilterPopup(View anchor, List<ProductFilterTag> tags, String billerId, int position) {
        ListPopupWindow popup = new ListPopupWindow(mActivity);
        ProductFilterAdapter adapter = new ProductFilterAdapter(mActivity, tags, filterListener, billerId, position);

        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);

        // setDropDownGravity exists only from KitKat onward, so older devices keep the popup's
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup.setDropDownGravity(Gravity.RIGHT);
        }
        // The popup is as wide as its widest tag row, measured before it is shown.
        popup.setWidth(measureContentWidth(adapter));
        popup.setModal(true);
        return popup;
    }

    /**
     * Handles a tag change from the filter popup. Only changes made by the user rebuild the
     * product list; any other change just stores the tag's state and refreshes.
     */
    private StatusChangeListener filterListener = new StatusChangeListener() {
        @Override
        public void onStatusChanged(boolean status, final int tagPosition, final String billerId, final String tag, int billerPosition, boolean checkedFromUser) {
            if (checkedFromUser) {

                ArrayList<Product> filteredProducts = new ArrayList<>();

                // Toggling the tag whose name matches the all string sets every tag of the biller
                // to that state. It then restores the full product list, whether the tag was
                // checked or unchecked.
                if (tag.equalsIgnoreCase(mActivity.getString(R.string.product_filter_tag_all))) {
                    setAllTagStatus(status, billerId);

                    for (Biller biller : billers) {
                        if (biller.getBillerId().equals(billerId)) {
                            biller.getProductDetails().clear();
                            biller.getProductDetails().addAll(productsByBiller.get(billerId).get(mActivity.getString(R.string.product_filter_tag_all)));
                            break;
                        }
                    }
                    items = buildItemList(billers);
                    notifyDataSetChanged();
                    return;

                } else {

                    // For any other tag the new state is stored first, then the products of every
                    // checked tag are added together. A product carrying two checked tags is added
                    // twice at this point.
                    tagsByBiller.get(billerId).get(tagPosition).setTagStatus(status);

                    for (ProductFilterTag filterTag : tagsByBiller.get(billerId)) {
                        if (filterTag.isTagStatus()) {
                            filteredProducts.addAll(productsByBiller.get(billerId).get(filterTag.getTag()));
                        }
                    }
                }
            // If no checked tag yields products, the biller's list and items stay as they were.
            // Otherwise duplicates are dropped through a HashSet, which relies on Product's equals
            // and hashCode. The resulting order is the set's iteration order, not tag order.
            if (filteredProducts.size() > 0) {
                    HashSet<Product> productsSet = new HashSet<>();
                    productsSet.addAll(filteredProducts);
                    filteredProducts.clear();
                    filteredProducts.addAll(productsSet);

                    for (Biller biller : billers) {
                        if (biller.getBillerId().equals(billerId)) {
                            biller.getProductDetails().clear();
                            biller.getProductDetails().addAll(filteredProducts);
                            break;
                        }
                    }
                    items = buildItemList(billers);
                    notifyDataSetChanged();
                }
            } else {
                tagsByBiller.get(billerId).get(tagPosition).setTagStatus(status);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Sets every tag of the biller, including the all tag, to the same checked state. The put
     * writes the same list object back.
     */
    private void setAllTagStatus(boolean status, String billerId) {

        ArrayList<ProductFilterTag> tags = tagsByBiller.get(billerId);
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setTagStatus(status);
        }
        tagsByBiller.put(billerId, tags);
    }

    /* Measures the width of the given list adpter's items and return the maximum width*/
    private int measureContentWidth(ListAdapter listAdapter) {
        // Created on the first item so getView has a parent to inflate against. An empty adapter
        // creates nothing and gives width 0.
        ViewGroup mMeasureParent = null;
        int width = 0;

        View itemView = null;
        int itemType = 0;
        // UNSPECIFIED specs let each row report its natural width with no limit.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // A view is reused as convertView only while rows in a row share a view type. A type
            // change discards it, so getView inflates a matching layout.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(mActivity);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > width) {
                width = itemWidth;
            }
        }
        return width;
    }

    /**
     * Loads the product and tag maps on the thread pool. applyLoadedData receives the result, and
     * each call starts a new task.
     */
    public void loadData() {
        new ProductLoadTask(billers, this::applyLoadedData)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces both maps wholesale rather than merging them, then refreshes so biller rows can
     * show their filter buttons.
     */
    private void applyLoadedData(HashMap<String, HashMap<String, ArrayList<Product>>> data, HashMap<String, ArrayList<ProductFilterTag>> tags) {
        productsByBiller = data;
        tagsByBiller = tags;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new billers and rebuilds the rows but does not reload productsByBiller or
     * tagsByBiller, so filtering still uses the maps from the last load.
     */
    public void updateBillers(ArrayList<Biller> billers) {
        this.billers = billers;
        items = buildItemList(this.billers);
        notifyDataSetChanged();

    }

    /* END ListItem Methods*/

    public interface ListItem {
        int getListItemType();
    }
}
