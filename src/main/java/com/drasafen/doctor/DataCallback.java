package com.drasafen.doctor;

/**
 * Callback for an async load: told when the load starts and when its data arrives.
 */
public interface DataCallback {

	public void onDataReceived(Object object);
	public void onLoadStarted();
}
