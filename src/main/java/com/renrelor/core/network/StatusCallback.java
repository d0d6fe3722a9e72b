/*
 * Receives status updates from a request as an untyped object.
 */
package com.renrelor.core.network;

public interface StatusCallback {
    void statusCallback(Object obj);
}
