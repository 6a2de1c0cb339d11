/*
 * Types the PIN and OTP verify replies. BaseResponse carries the shared fields and Data the user
 * and docket. Both have only getters, so they are filled solely by parsing.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.User;

/**
 * Response of the PIN and OTP verify calls; on success data holds the user and the session
 * docket.
 */
public class VerifyUserOtpResponse extends BaseResponse {

    /**
     * Has no initial value, so a reply without a data block leaves it null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The signed-in user and the session docket.
     */
    public static class Data {

        private User userData;
        private String docket;

        public User getUserData() {
            return userData;
        }

        public String getDocket() {
            return docket;
        }
    }
}
