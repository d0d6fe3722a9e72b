package com.drasafen.doctor.data;

/**
 * Receives a single result, e.g. the sender id of an incoming IM message.
 */
public interface ResultCallback {

	public void onResult(Object result);
}
