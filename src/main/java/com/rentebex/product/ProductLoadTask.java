/*
 * Groups each biller's products by filter tag on a background thread and hands the finished
 * indexes to a ProductDataListener on the main thread. doInBackground walks the billers in order,
 * and indexBiller creates each biller's map and collects its tag chips into the shared tagBuffer.
 * indexTags then calls addProductToTag for every comma-separated tag of each product. Both maps
 * are filled only on the worker thread and are passed to the listener as the same instances, not
 * as copies.
 */
package com.rentebex.product;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.ProductDataListener;
import com.rentebex.model.products.ProductFilterTag;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * For indexing products (and extracting filter tags) by biller.
 */
public class ProductLoadTask extends AsyncTask {
    // indexed products by biller id and tag
    private HashMap<String, HashMap<String, ArrayList<Product>>> productsByBiller = new HashMap<>();
    // indexed product filter tags by biller id
    private HashMap<String, ArrayList<ProductFilterTag>> filterTagsByBiller = new HashMap<>();

    private List<Biller> billers;

    private ProductDataListener listener;

    public ProductLoadTask(List<Biller> billers, ProductDataListener listener) {
        this.listener = listener;
        this.billers = billers;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildProductData();
    }

    @Override
    protected void onCancelled(Object o) {
        // The result arrives as Object because the task is a raw AsyncTask, so it is cast back to
        // the Integer that buildProductData returns.
        notifyCancelled((Integer) o);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyListener((Integer) o);
    }

    protected Integer buildProductData(Void... params) {

        for (Biller biller : billers) {
            indexBiller(biller.getBillerId(), biller.getProductDetails());
        }

        // notifyListener reports data only when it receives this same value, so the two must stay
        // in step.
        return 4;
    }

    protected void notifyListener(Integer result) {
        if (result == 4) {
            if (listener != null) {
                listener.onProductDataPrepared(productsByBiller, filterTagsByBiller);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    protected void notifyCancelled(Integer result) {
        super.onCancelled(result);

    }

    /**
     * Scratch list of tags for the biller being indexed. It is reused across billers, so
     * indexBiller clears it before and after each one.
     */
    ArrayList<ProductFilterTag> tagBuffer = new ArrayList<>();


    private void indexBiller(String billerId, List<Product> products) {
        tagBuffer.clear();

        // A biller id that was seen before is skipped entirely, so when ids repeat only the first
        // biller's products are indexed.
        if (!productsByBiller.containsKey(billerId)) {
            HashMap<String, ArrayList<Product>> toMap = new HashMap<>();
            // The "all" key, taken from the localized label, maps to a copy of the full product
            // list, null entries included.
            toMap.put(AppController.getInstance().getResources().getString(R.string.product_filter_tag_all), new ArrayList<>(products));

            productsByBiller.put(billerId, toMap);

            for (Product product : products) {
                indexTags(product, billerId);
            }

            // The selected "all" chip is put first only when at least one product had a tag. A
            // biller with no tags passes an empty buffer to unique.
            if (tagBuffer.size() > 0) {
                tagBuffer.add(0, new ProductFilterTag(AppController.getInstance().getString(R.string.product_filter_tag_all), true));
            }

            filterTagsByBiller.put(billerId, new ArrayList<>(ProductFilterTag.unique(tagBuffer)));

            tagBuffer.clear();
        }
    }


    private void indexTags(Product product, String billerId) {
        // extract filter tags from the given product
        if (product == null || TextUtils.isEmpty(product.getTags()))
            return;

        // Tags are split on commas and trimmed, and blank pieces are dropped: "rent, ,water "
        // yields "rent" and "water".
        StringTokenizer tokenizer = new StringTokenizer(product.getTags(), ",");
        while (tokenizer.hasMoreTokens()) {
            String tag = tokenizer.nextToken().trim();
            if (!TextUtils.isEmpty(tag)) {
                addProductToTag(tag, product, billerId);
                tagBuffer.add(new ProductFilterTag(tag, true));
            }
        }
    }

    private void addProductToTag(String tag, Product product, String billerId) {
        // The first use of a tag creates its list and later products with that tag are appended,
        // so a product that lists a tag twice appears twice in it.
        if (productsByBiller.get(billerId).containsKey(tag)) {
            ArrayList<Product> getProduct = productsByBiller.get(billerId).get(tag);
            getProduct.add(product);
            productsByBiller.get(billerId).put(tag, getProduct);
        } else {
            ArrayList<Product> setProduct = new ArrayList<>();
            setProduct.add(product);
            productsByBiller.get(billerId).put(tag, setProduct);
        }
    }
}
