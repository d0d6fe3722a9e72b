/*
 * Names RequestListener for network event use, without adding any methods.
 */
package com.renrelor.core.network;

public interface RequestEventListener extends RequestListener {
}
