/*
 * Response wrapper whose data holds a list of promos; PromoData is an inner class reached only
 * through getData.
 */
package com.rentebex.model.promocode;

import com.rentebex.model.BaseResponse;

import java.util.ArrayList;

public class BasePromoData extends BaseResponse {

    private PromoData data;

    public PromoData getData() {
        return data;
    }

    public class PromoData {

        private ArrayList<Promo> promos;

        public ArrayList<Promo> getPromos() {
            return promos;
        }

    }

}
