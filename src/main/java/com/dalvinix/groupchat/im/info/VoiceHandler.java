/*
 * Applies playback events to a voice message row on the thread whose looper was current when it
 * was created. The START_VOICE, STOP_VOICE, DOWNLOADING and PLAY_END codes switch between a
 * loading spinner and the voice icon on the side chosen by the owner's isSend. They also start or
 * stop the owner's play animation. VoiceMessageItem creates one per item and hands it to
 * AudioPlayer as the callback.
 */
package com.dalvinix.groupchat.im.info;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvinix.groupchat.R;

final class VoiceHandler extends Handler {
	final VoiceMessageItem owner;

	VoiceHandler(VoiceMessageItem owner) {
		super();
		this.owner = owner;
	}

	public static final int START_VOICE = 1;
	public static final int STOP_VOICE = 3;
	public static final int DOWNLOADING = 4;
	public static final int PLAY_END = 6;

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case START_VOICE:
			owner.leftLoading.setVisibility(View.GONE);
			owner.rightLoading.setVisibility(View.GONE);
			owner.showVoiceIcon();

			// The animation is loaded on the first START_VOICE and kept in owner.playAnimation, so
			// repeated starts reuse it until STOP_VOICE clears it.
			if (owner.playAnimation == null) {
				if (owner.isSend) {
					owner.playAnimation = (AnimationDrawable) owner.context
							.getResources().getDrawable(
									R.drawable.voice_right_play);
					owner.showVoiceIcon();
					owner.rightVoiceIcon.setBackgroundDrawable(owner.playAnimation);
				} else {
					owner.playAnimation = (AnimationDrawable) owner.context
							.getResources()
							.getDrawable(R.drawable.voice_left_play);
					owner.showVoiceIcon();
					owner.leftVoiceIcon.setBackgroundDrawable(owner.playAnimation);
				}
			}
			owner.playAnimation.start();
			break;
		case STOP_VOICE:
			owner.leftLoading.setVisibility(View.GONE);
			owner.rightLoading.setVisibility(View.GONE);
			owner.showVoiceIcon();
			if (owner.playAnimation != null) {
				owner.playAnimation.stop();
				owner.playAnimation = null;
			}
			// After stopping, the icon on the sender's side gets a fixed single-frame drawable in
			// place of the animation.
			if (owner.isSend) {
				owner.rightVoiceIcon
						.setBackgroundResource(R.drawable.message_right_play_anim_03);
			} else {
				owner.leftVoiceIcon
						.setBackgroundResource(R.drawable.message_left_play_anim_03);
			}
			break;
		case DOWNLOADING:
			// Both icons are hidden while the spinner on the side matching isSend shows.
			if (owner.isSend) {
				owner.leftLoading.setVisibility(View.GONE);
				owner.rightLoading.setVisibility(View.VISIBLE);
			} else {
				owner.leftLoading.setVisibility(View.VISIBLE);
				owner.rightLoading.setVisibility(View.GONE);
			}
			owner.rightVoiceIcon.setVisibility(View.GONE);
			owner.leftVoiceIcon.setVisibility(View.GONE);
			break;
		case PLAY_END:
			// Only restores the icon and hides spinners; playAnimation is neither stopped nor
			// cleared here.
			owner.leftLoading.setVisibility(View.GONE);
			owner.rightLoading.setVisibility(View.GONE);
			owner.showVoiceIcon();
			break;
		default:
			break;
		}
	}
}
