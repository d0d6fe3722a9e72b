/*
 * Combines result and failure notification with status updates, for use with resource requests.
 */
package com.renrelor.core.network;

public interface ResourceCallback extends RequestListener, StatusCallback {
}
