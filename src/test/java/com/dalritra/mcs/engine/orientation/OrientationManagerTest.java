/*
 * Checks how OrientationManager turns raw readings into observer calls. The first test feeds
 * accelerometer events through Robolectric's shadow sensor manager and then stops the manager. The
 * second calls dispatchOrientation directly with raw angles. Both tests record every angle an
 * observer is told in told.
 */
package com.dalritra.mcs.engine.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {

	/**
	 * JUnit builds a new instance for each test, so each test starts with an empty list.
	 */
	private final List<Integer> told = new ArrayList<Integer>();

	/** The accelerometer's readings reach observers as right angles, once per change. */
	@Test
	public void sensorReadingsReachObserversAsRightAngles() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		OrientationManager manager = new OrientationManager();
		manager.addObserver(told::add);
		manager.start(context);
		assertEquals(1, sensors.getListeners().size());

		// device turned on its side (gravity along x), then back upright (gravity along y)
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
		// A small tilt on the same side stays in the same band, so the first two readings give a
		// single 270.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0.5f, 0}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
		assertEquals(List.of(270, 0), told);

		// stop() unregisters and forgets the observers
		manager.stop();
		assertTrue(sensors.getListeners().isEmpty());
		// After stop the observer is gone, so this angle is not recorded.
		manager.dispatchOrientation(90);
		assertEquals(List.of(270, 0), told);
	}

	@Test
	public void anglesFallIntoBandsAndOnlyChangesAreTold() {
		OrientationManager manager = new OrientationManager();
		manager.addObserver(told::add);
		// The values come in pairs around 45, 135, 225 and 315. The expected list reads them as 46
		// to 135 told as 90, 136 to 225 as 180, 226 to 315 as 270, and 316 to 359 as 0.
		int[] raw = {-1, 10, 45, 46, 100, 135, 136, 225, 226, 300, 315, 316, 359};
		for (int angle : raw) {
			manager.dispatchOrientation(angle);
		}
		// starts at 0, so -1..45 tell nothing; each band is told once
		assertEquals(List.of(90, 180, 270, 0), told);
	}
}
