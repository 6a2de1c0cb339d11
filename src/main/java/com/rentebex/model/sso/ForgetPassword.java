package com.rentebex.model.sso;

/**
 * Payload of the forgot PIN response. No field of it is read by the app.
 */
public class ForgetPassword {
}
