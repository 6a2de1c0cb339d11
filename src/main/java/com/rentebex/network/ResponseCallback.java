/*
 * Reports the outcome of one request. Both methods take the same type T and the request code, so a
 * single callback can serve several requests and tell them apart by that code.
 */
package com.rentebex.network;

/**
 * Result of one api2.ApiRequest call; requestCode is the value the request was created with.
 */
public interface ResponseCallback<T> {
    void onSuccess(T data, int requestCode);

    void onFailure(T data, int requestCode);
}
