package com.dalritra.mcs.engine.orientation;

/**
 * Told the orientation (0, 90, 180 or 270) each time it changes.
 */
public interface OrientationObserver {
	void notifyOrientation(int orientation);
}
