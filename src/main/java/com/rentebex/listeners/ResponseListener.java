/*
 * Generic outcome callback: a typed success value, or a status code plus ErrorVo.
 */
package com.rentebex.listeners;

import com.rentebex.model.ErrorVo;

public interface ResponseListener<T> {
    void onSuccessfulResponse(T t);

    void onErrorResponse(int statusCode, ErrorVo errorVo);
}
