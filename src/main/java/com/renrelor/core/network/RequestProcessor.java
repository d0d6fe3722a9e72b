/*
 * Gives a request its priority and turns a request into a result object, possibly throwing
 * BaseException.
 */
package com.renrelor.core.network;

import com.renrelor.core.exception.BaseException;

public interface RequestProcessor {
    int getPriority(Request request);

    Object process(Request request) throws BaseException;
}
