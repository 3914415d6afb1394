package com.dalvinix.groupchat.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;

import com.dalvinix.groupchat.util.Logger;

final class ProximityListener implements SensorEventListener {
	final EarpieceController controller;

	ProximityListener(EarpieceController controller) {
		this.controller = controller;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 传感器改变手机是否离开
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 近距离传感器
		float val = event.values[0];
		// 离开与近
		// True only for a positive reading at or above the threshold: with threshold 5, a reading
		// of 5 gives true and 0 gives false.
		controller.isFar = (val > 0.0F) && (val >= controller.sensorMaxRange);
		// With a headset, wasFar is left unchanged, so a change is acted on after unplugging.
		if (controller.audioManager.isWiredHeadsetOn())
			return;
		if ((controller.isFar != controller.wasFar)
				|| (controller.pendingSwitch)) {
			controller.wasFar = controller.isFar;
			if (controller.isFar) {
				// 外放模式
				new SpeakerModeTask(this).execute(new Void[0]);
			} else {
				// 听筒模式
				new ReceiverModeTask(this).execute(new Void[0]);
			}
			Logger.logInfo("TAG", "onSensorChanged  " + val + "   "
					+ controller.audioManager.getMode() + "   "
					+ controller.isFar + "  " + controller.pendingSwitch
					+ "  "
					+ controller.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		}
	}
}
