package com.dalvinix.groupchat.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.dalvinix.groupchat.SysApplication;

/**
 * Earpiece and Speaker Control <br>
 * After start(), listens to the proximity sensor and switches between
 * speaker and earpiece mode according to its readings.
 * 
 */
public final class EarpieceController implements ProximityControl {
	private static EarpieceController instance;
	private SensorManager sensorManager;
	public SensorEventListener sensorListener = new ProximityListener(this);
	private Sensor proximitySensor;
	AudioManager audioManager;
	/** 距离阈值，最大为 5 */
	float sensorMaxRange;
	/**
	 * 读数达到阈值时为 true
	 */
	boolean isFar;
	/**
	 * 上次切换时的 isFar
	 */
	boolean wasFar;

	/**
	 * True right after start(), so the first reading switches mode even when it matches wasFar.
	 * Cleared once a speaker switch finishes.
	 */
	boolean pendingSwitch = true;

	public static EarpieceController getInstance() {
		if (instance == null)
			instance = new EarpieceController();
		return instance;
	}

	/**
	 * Synchronized because mode changes run on background task threads.
	 */
	final synchronized void setAudioMode(int mode, boolean enabled) {
		audioManager.setMode(mode);
		audioManager.setSpeakerphoneOn(enabled);
	}

	@Override
	public final void stop() {
		// Does nothing until start() has run at least once.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	public final void start() {
		audioManager = ((AudioManager) SysApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE));
		sensorManager = ((SensorManager) SysApplication.getInstance()
				.getSystemService(Context.SENSOR_SERVICE));
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(sensorListener, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		pendingSwitch = true;
		// The threshold is the sensor's maximum range capped at 5, e.g. 8 gives 5 and 1 gives 1. A
		// device without a proximity sensor sends no readings, so it needs none.
		if (proximitySensor != null)
			sensorMaxRange = Math.min(proximitySensor.getMaximumRange(),
					5F);
	}
}
