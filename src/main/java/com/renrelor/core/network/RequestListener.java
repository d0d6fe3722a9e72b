/*
 * Receives a request's outcome: either its result object or the BaseException that failed it.
 */
package com.renrelor.core.network;

import com.renrelor.core.exception.BaseException;

public interface RequestListener {
    void onComplete(Request request, Object obj);

    void onFailure(Request request, BaseException exception);
}
