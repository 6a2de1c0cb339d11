// Stand-in for Play services base: a result that arrives later; the stand-ins complete it at once
// and deliver it on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Has no await, cancel or timed callback, unlike Play services' PendingResult.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
