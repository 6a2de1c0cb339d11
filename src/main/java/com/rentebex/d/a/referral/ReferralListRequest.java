/*
 * Requests one page of the referral list by posting page and per_page as form strings, and
 * forwards the reply. A non-null body with isSuccess true is passed on as success. A failed or
 * null body becomes code 0 with a null ErrorVo, so listeners must allow a null error object.
 * Transport errors are forwarded unchanged.
 */
package com.rentebex.d.a.referral;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.referral.ReferralUsedResponse;

import java.util.HashMap;

public class ReferralListRequest {
    private int page;
    private int perPage;
    private ResponseListener<ReferralUsedResponse> mVolleyResponseListener;

    public ReferralListRequest(int page, int perPage, ResponseListener<ReferralUsedResponse> mVolleyResponseListener) {
        this.page = page;
        this.perPage = perPage;
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // Both numbers are sent as decimal strings; for example, page 2 and perPage 20 go out as
        // "2" and "20". The second key is per_page, not perPage.
        params.put("page", String.valueOf(this.page));
        params.put("per_page", String.valueOf(this.perPage));
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://service.example/api/referral/getReferralList", params);
        request.setCallback(ReferralUsedResponse.class, new ApiRequest.ResponseCallback<ReferralUsedResponse>() {
            @Override
            public void onSuccessfulResponse(ReferralUsedResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    mVolleyResponseListener.onErrorResponse(0, null);
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
            }
        });
        request.execute();
    }
}
