/*
 * Maps raw sensor angles to one of four quarter-turn orientations and notifies registered
 * observers when that value changes. start creates and enables the sensor listener, which feeds
 * dispatchOrientation, and stop disables it and drops all observers.
 */
package com.dalritra.mcs.engine.orientation;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import java.util.ArrayList;

public class OrientationManager {
	private static OrientationManager instance = new OrientationManager();

	public static OrientationManager getInstance() {
		return instance;
	}

	private ArrayList<OrientationObserver> listeners;
	private OrientationEventListener listener;
	private int orientation;

	public OrientationManager() {
		listeners = new ArrayList<OrientationObserver>();
	}

	protected synchronized void dispatchOrientation(int orientation) {
		int dorientation = 0;
		
		// Each bucket is 90 degrees wide and centred on a quarter turn: 30 or 350 gives 0, 100
		// gives 90, 200 gives 180, 300 gives 270.
		if(orientation > 315 || orientation <= 45){ 
			dorientation = 0;
		} else if(orientation > 45 && orientation <= 135){
			dorientation = 90;
		} else if(orientation > 135  && orientation <= 225){
			dorientation = 180;
		} else{
			dorientation = 270;
		} 
		 
		dorientation = Math.round(dorientation/90)*90;
		if (dorientation == 360)
			dorientation = 0;
		
		
		// The stored value starts at 0, so a first reading of 0 notifies nobody.
		if (this.orientation != dorientation) {
			for (OrientationObserver o : listeners)
				o.notifyOrientation(dorientation);
		}
		this.orientation = dorientation;

	}

	public synchronized void addObserver(OrientationObserver observer) {
		listeners.add(observer);
	}

	public synchronized void start(Context context) {
		if (listener == null)
			listener = new OrientationListener(this, context,
					SensorManager.SENSOR_DELAY_NORMAL);
		if (listener.canDetectOrientation())
			listener.enable();

	}

	public synchronized void stop() {
		if (listener != null)
			listener.disable();
		this.listeners.clear();
		listener = null;
	}
}
