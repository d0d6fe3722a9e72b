/*
 * Forwards each raw angle from the Android orientation sensor to the OrientationManager that
 * created it, which buckets the angle and notifies observers.
 */
package com.dalritra.mcs.engine.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {
    final OrientationManager manager;


    OrientationListener (OrientationManager manager, Context context, int rate) {
        super(context, rate);
        this.manager = manager;
    }

    @Override
    public void onOrientationChanged(int orientation) {
    	manager.dispatchOrientation(orientation);
    }
}
