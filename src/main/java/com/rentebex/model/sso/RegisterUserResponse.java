/*
 * Gives typed read access to the register reply. BaseResponse holds the shared fields and the
 * nested Data holds the user and the docket. There are no setters, so both are filled only when
 * the reply is parsed.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.User;

/**
 * Response of the register call; on success data holds the new user and the session docket.
 */
public class RegisterUserResponse extends BaseResponse {

    /**
     * Has no initial value, so it stays null when the reply carries no data block.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The registered user and the session docket.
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
