// Stand-in for Google Analytics: builds the parameter maps of screen-view and event hits.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys here are readable names such as hitType and category, while the library's maps use
 * Measurement Protocol parameters such as &t and &ec.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private int products;

        public ScreenViewBuilder() {
            hit.put("hitType", "screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            hit.put("product" + products, product.toString());
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            hit.put("productAction", action.toString());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
