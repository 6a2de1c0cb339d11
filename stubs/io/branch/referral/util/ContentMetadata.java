// Stand-in for the Branch Android SDK (not served on Maven Central): metadata of one content item, held as set.
package io.branch.referral.util;

import java.util.HashMap;

/**
 * Unlike Branch's ContentMetadata, which exposes these as public fields, they are private with no
 * getters, so nothing set can be read back.
 */
public class ContentMetadata {
    private Double price;
    private CurrencyType currencyType;
    private Double quantity;
    private String sku;
    private String productName;
    private String productBrand;
    private ProductCategory productCategory;
    private BranchContentSchema contentSchema;
    private final HashMap<String, String> customMetadata = new HashMap<>();

    public ContentMetadata setPrice(Double price, CurrencyType currency) {
        this.price = price;
        this.currencyType = currency;
        return this;
    }

    public ContentMetadata setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ContentMetadata setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public ContentMetadata setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public ContentMetadata setProductBrand(String productBrand) {
        this.productBrand = productBrand;
        return this;
    }

    public ContentMetadata setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
        return this;
    }

    public ContentMetadata setContentSchema(BranchContentSchema contentSchema) {
        this.contentSchema = contentSchema;
        return this;
    }

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }
}
