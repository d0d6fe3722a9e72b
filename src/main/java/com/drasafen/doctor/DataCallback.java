package com.drasafen.doctor;

/**
 * Callback for an async load: either data arrives or the load fails.
 */
public abstract interface DataCallback {

	public abstract void onDataReceived(Object object);
	public abstract void onFailed();
}
