/*
 * Holds one flash sale: its banner, text, icon, time window and product list, plus each product's
 * prices, stock and promo data. Times come in as seconds and leave the getters as milliseconds.
 * sortProducts reads the out-of-stock list from AppPreferences and flags each product whose
 * product id and promo id both appear in it. It then moves the flagged products below the rest.
 * getProductList returns the list as stored, so code that needs the out-of-stock order must call
 * sortProducts first.
 */
package com.rentebex.model.flashsale;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.user.ProductOutOfStock;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;

public class FlashSaleResponse extends BaseResponse {

    private FlashSaleData data;

    public FlashSaleData getData() {
        return data;
    }

    public class FlashSaleData {

        private int id;
        private boolean isSaleActive;
        private String flashSaleText;
        private String bgBannerImage;
        private String icon;
        private long startDateTime;// in seconds; the getters multiply by 1000 to return millis
        /**
         * Uses the same unit as startDateTime, and getEndDateTime scales it the same way, so 1,700
         * seconds comes out as 1,700,000 milliseconds.
         */
        private long endDateTime;
        private ArrayList<FlashProduct> productList;

        public int getId() {
            return id;
        }

        public boolean isSaleActive() {
            return isSaleActive;
        }

        public String getFlashSaleText() {
            return flashSaleText;
        }

        public String getBgBannerImage() {
            return bgBannerImage;
        }

        public String getIcon() {
            return icon;
        }

        public long getStartDateTime() {
            return startDateTime * 1000;
        }

        public long getEndDateTime() {
            return endDateTime * 1000;
        }

        /**
         * used to get the flash sale products
         *
         * @return products
         */
        public ArrayList<FlashProduct> getProductList() {
            return productList;
        }

        /*
         * The products list is sorted so that out of stock products come below
         */

        public void sortProducts() {
            /*
             * Products stored as out of stock in the preferences are marked before sorting
             */
            ArrayList<ProductOutOfStock> outOfStockProductsList = AppPreferences.getUserDefault().getOutOfStockProducts();
            // A null or empty preference list skips the marking, but the sort below still runs on
            // whatever flags the products already carry.
            if (outOfStockProductsList != null && outOfStockProductsList.size() > 0) {
                for (FlashProduct product : productList) {
                    for (ProductOutOfStock productOutOfStock : outOfStockProductsList) {
                        // A product is flagged only when both ids match. p_id and promoId must
                        // parse as decimal integers, or parseInt throws NumberFormatException and
                        // the sort is never reached. Flags are only set here and never cleared, so
                        // a product flagged earlier stays flagged.
                        if (productOutOfStock.getProductId() == Integer.parseInt(product.getP_id())) {
                            if (productOutOfStock.getPromoId() == Integer.parseInt(product.getPromoId())) {
                                product.setOutOfStock(true);
                            }
                        }
                    }
                }
            }

            // Collections.sort is stable, so products keep their order within each group: [A out,
            // B in, C out, D in] becomes [B, D, A, C].
            Collections.sort(productList, (o1, o2) -> {
                if (o1.isOutOfStock() == o2.isOutOfStock()) {
                    return 0;
                } else if (o1.isOutOfStock()) {
                    return 1;
                } else {
                    return -1;
                }
            });
        }
    }

    public class FlashProduct {
        private String billerId;
        private String billerIcon;
        private String p_id;
        private String productName;
        private long price;
        private long salePrice;
        private String promoCode;
        private String categoryCode;
        private String promoId;
        private int productStock;
        /**
         * Set by sortProducts from the stored out-of-stock list, not from productStock.
         */
        private boolean isOutOfStock;

        public String getPromoId() {
            return promoId;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public String getBillerId() {
            return billerId;
        }

        public String getBillerIcon() {
            return billerIcon;
        }

        public String getP_id() {
            return p_id;
        }

        public String getProductName() {
            return productName;
        }

        public int getProductStock() {
            return productStock;
        }

        public long getPrice() {
            return price;
        }

        public long getSalePrice() {
            return salePrice;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public boolean isOutOfStock() {
            return isOutOfStock;
        }

        public void setOutOfStock(boolean outOfStock) {
            isOutOfStock = outOfStock;
        }
    }
}
