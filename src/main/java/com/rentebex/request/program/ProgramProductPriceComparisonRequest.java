/*
 * Requests a price comparison for the products of one program code. execute posts the code as a
 * form field through ApiRequest. The callback sends a reply flagged as successful to the listener,
 * and turns any other reply into an ErrorVo with status code 0 that carries the server's message
 * and success flag. Failures from ApiRequest itself pass through with their status code.
 */
package com.rentebex.request.program;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.Program.ProgramProductPriceComparisonResponse;

import java.util.HashMap;

public class ProgramProductPriceComparisonRequest {
    /**
     * Sent as the "programCode" form field exactly as given.
     */
    private String programCode;

    private ResponseListener<ProgramProductPriceComparisonResponse> mVolleyResponseListener;

    public ProgramProductPriceComparisonRequest(String programCode, ResponseListener<ProgramProductPriceComparisonResponse> mVolleyResponseListener) {
        this.programCode = programCode;
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {

        HashMap<String, String> params = new HashMap<>();
        // HashMap accepts a null value, so a null code is still put into the map and handed to
        // post.
        params.put("programCode", programCode);

        final ApiRequest request = new ApiRequest(getClass());
        request.post("https://payments.example/api/program/products/getProgramProductPriceComparison", params);
        request.setCallback(ProgramProductPriceComparisonResponse.class, new ApiRequest.ResponseCallback<ProgramProductPriceComparisonResponse>() {

            @Override
            public void onSuccessfulResponse(ProgramProductPriceComparisonResponse response) {
                if (response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // An unsuccessful reply becomes an ErrorVo with the server's message and its
                    // false flag copied over, always reported with status code 0, even when the
                    // message is empty.
                    ErrorVo errorVo = new ErrorVo();
                    errorVo.setMessage(response.getMessage());
                    errorVo.setSuccess(response.isSuccess());
                    mVolleyResponseListener.onErrorResponse(0, errorVo);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVO) {
                // ApiRequest failures reach the listener unchanged.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVO);
            }
        });
        request.execute();
    }
}
