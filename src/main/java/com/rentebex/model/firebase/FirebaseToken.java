/*
 * A base response whose data field holds a FirebaseTokenData with two strings, idpel and token.
 */
package com.rentebex.model.firebase;

import com.rentebex.model.BaseResponse;

public class FirebaseToken extends BaseResponse {
    private FirebaseTokenData data;

    public FirebaseTokenData getFirebaseTokenData() {
        return data;
    }

    public void setFirebaseTokenData(FirebaseTokenData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing FirebaseToken and cannot
     * be created without one.
     */
    public class FirebaseTokenData {
        private String idpel;
        private String token;

        public String getIdpel() {
            return idpel;
        }

        public void setIdpel(String idpel) {
            this.idpel = idpel;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
