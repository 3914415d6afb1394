/*
 * Renders a voice message row and plays it on click through the shared AudioPlayer. The
 * constructor resolves the source: the local file for a sent message whose file exists, otherwise
 * a server URL built from the group id and server file name. buildContent lays out the bubble
 * side, the duration and the unplayed flag, and reattaches to the player if it is already handling
 * this source. A VoiceHandler owned by the item receives player callbacks and updates the spinner,
 * icon and animation fields, which are package-private for that handler.
 */
package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.view.OnOperateListener;

import java.io.File;

public final class VoiceMessageItem extends MessageItem implements
		View.OnClickListener {

	ImageView rightVoiceIcon;
	ImageView leftVoiceIcon;
	private RelativeLayout voiceLayout;

	/**
	 * Created during construction, so its callbacks run on the looper of the thread that builds
	 * the item.
	 */
	private Handler voiceHandler = new VoiceHandler(this);

	public VoiceMessageItem(Context context, ChatVoiceMessage message,
			OnOperateListener listener, long compareTime) {
		super(context, message, listener, compareTime);
		this.voiceMessage = message;
		// isSend and voicePath are set here because create calls buildContent right after
		// construction, and buildContent reads both.
		isSend = voiceMessage.isSend(AppCache.instance().getCurUser().getUid());
		String serverPath = ToolHelper.getForumImageUrl(
				voiceMessage.getChatGroup().getId(),
				voiceMessage.getServerFileName());
		if (isSend) {
			File file = new File(voiceMessage.getLocalPath());
			fileExists = file.exists();
			// fileExists stays false for received messages; onClick passes false for them
			// regardless.
			voicePath = fileExists ? voiceMessage.getLocalPath() : serverPath;
		} else
			voicePath = serverPath;
	}

	private ChatVoiceMessage voiceMessage;

	boolean isSend;
	private boolean fileExists;
	private String voicePath;

	ProgressBar leftLoading;
	ProgressBar rightLoading;
	private TextView leftDuration;
	private TextView rightDuration;
	private ImageView unplayedFlag;
	private LinearLayout leftVoiceLayout;
	private LinearLayout rightVoiceLayout;
	AnimationDrawable playAnimation;

	final void showVoiceIcon() {
		if (isSend) {
			rightVoiceIcon.setVisibility(View.VISIBLE);
			leftVoiceIcon.setVisibility(View.GONE);
		} else {
			rightVoiceIcon.setVisibility(View.GONE);
			leftVoiceIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void buildContent() {
		View contentView = inflater.inflate(R.layout.im_message_voice, null);
		messageContainer.addView(contentView);
		leftArrow = (ImageView) contentView
				.findViewById(R.id.message_item_left_arrow);
		rightArrow = (ImageView) contentView
				.findViewById(R.id.message_item_right_arrow);

		// Searches the whole row, which already holds the voice layout added just above.
		leftLoading = (ProgressBar) this.contentView
				.findViewById(R.id.left_load_progressBar);
		rightLoading = (ProgressBar) this.contentView
				.findViewById(R.id.right_load_progressBar);
		rightVoiceIcon = (ImageView) contentView
				.findViewById(R.id.message_etv_right_msg_voice);
		leftVoiceIcon = (ImageView) contentView
				.findViewById(R.id.message_etv_left_msg_voice);
		voiceLayout = (RelativeLayout) contentView
				.findViewById(R.id.message_msg_voice_layout);
		leftDuration = (TextView) contentView
				.findViewById(R.id.message_left_voice_length);
		rightDuration = (TextView) contentView
				.findViewById(R.id.message_right_voice_length);
		unplayedFlag = (ImageView) contentView
				.findViewById(R.id.none_play_flag);
		leftVoiceLayout = (LinearLayout) contentView
				.findViewById(R.id.message_left_voice_layout);
		rightVoiceLayout = (LinearLayout) contentView
				.findViewById(R.id.message_right_voice_layout);
		if (voiceMessage.isPlayed()) {
			unplayedFlag.setVisibility(View.GONE);
		} else {
			unplayedFlag.setVisibility(View.VISIBLE);
		}

		// The duration appears on the side opposite the icon; a duration of 5 is shown as 5" with
		// a trailing double quote.
		if (isSend) {
			leftVoiceIcon.setVisibility(View.GONE);
			rightVoiceIcon.setVisibility(View.VISIBLE);

			leftVoiceLayout.setVisibility(View.VISIBLE);
			rightVoiceLayout.setVisibility(View.GONE);
			leftDuration.setText(voiceMessage.getDuration() + "\"");

			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			voiceLayout
					.setBackgroundResource(R.drawable.btn_message_item_send_bg);
			rightArrow
					.setBackgroundResource(R.drawable.btn_message_item_send_arrow_bg);

		} else {
			voiceLayout
					.setBackgroundResource(R.drawable.btn_message_item_receive_bg);
			leftArrow
					.setBackgroundResource(R.drawable.btn_message_item_receive_arrow_bg);
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);

			leftVoiceIcon.setVisibility(View.VISIBLE);
			rightVoiceIcon.setVisibility(View.GONE);

			leftVoiceLayout.setVisibility(View.GONE);
			rightVoiceLayout.setVisibility(View.VISIBLE);
			rightDuration.setText(voiceMessage.getDuration() + "\"");
		}

		messageContainer.setOnClickListener(this);
		// reattach to the player when it is already handling this voice source
		if (AudioPlayer.getInstance().isSameSource(voicePath)) {
			// Registering this item's handler lets a rebuilt row receive the player's callbacks,
			// and sending START_VOICE at once restores the playing animation.
			AudioPlayer.getInstance().setCallbackHandler(voiceHandler);
			voiceHandler.sendEmptyMessage(VoiceHandler.START_VOICE);
		}

	}

	@Override
	protected final void bindContent() {
	}

	@Override
	public final void onClick(View v) {
		// The local-file flag is true only for a sent message whose file existed at construction.
		AudioPlayer.getInstance().play(voicePath,
				isSend ? fileExists : false, voiceHandler);
		// The message is marked played in memory even if the database update fails; the unplayed
		// flag is hidden only when that update returns true.
		voiceMessage.setPlayed(true);
		if (MessageDBOperator.getInstance().updateVoiceMsgStatusByMsgId(
				voiceMessage.getId(), true)) {
			unplayedFlag.setVisibility(View.GONE);
		}
	}
}
