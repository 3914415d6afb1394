/*
 * Bottom bar for publishing to a forum: it inflates sound_recorder_layout and hands each tap to a
 * small listener class in this package. The record button and edit button share one slot, swapped
 * by a 150 ms fade when the keyboard or voice icon is tapped. The accept area opens stored
 * BisEvent cards, and refreshBisBadge marks it with a badge and may float a bubble above it. The
 * helper classes read the package-private fields directly, so changing those fields affects them
 * too.
 */
package com.dalvinix.groupchat.view.soundview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.activity.MainActivity;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.Logger;

import java.util.List;

/**
 * 语音录制的封装Layout
 *
 */
public class SoundRecordLayout extends RelativeLayout {

	/**
	 * AlphaAnimationListener toggles this button's visibility, and getRecordButton hands it out to
	 * callers.
	 */
	LinearLayout recordButton;
	private RelativeLayout publishModeLayout;
	/**
	 * BisEventClickListener disables this area for a second per tap, and ForumPopupRunnable
	 * anchors its bubble to the area's screen position.
	 */
	RelativeLayout acceptLayout;
	private ImageView acceptTagImage;
	private ImageView acceptImage;
	private ImageView recordImage;
	private TextView recordText;
	private ImageView recordDivider;
	private RelativeLayout recordLayout;
	private ImageView keyboardImage;
	private ImageView voiceImage;
	/**
	 * These are the settings sent to ForumTextInputActivity. The field stays null until
	 * setPublishProperty is called or the first edit tap creates a default.
	 */
	ConversationInfo publishProperty;
	Button editButton;

	/**
	 * Holds the last bubble built by ForumPopupRunnable. It is null before the first bubble and is
	 * checked so only one shows at a time.
	 */
	PopupWindow popupWindow;

	public SoundRecordLayout(Context context) {
		this(context, null);
	}

	public SoundRecordLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The helper classes use this context to build windows and cast it to BaseActivity. The layout
	 * must therefore be created with such an activity for the accept tap and bubble tap to work.
	 */
	Context context;

	public SoundRecordLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating with this layout as root attaches the XML children directly, so the
		// findViewById calls below must follow it.
		LayoutInflater.from(context).inflate(R.layout.sound_recorder_layout,
				this);
		recordButton = (LinearLayout) findViewById(R.id.record_button);
		publishModeLayout = (RelativeLayout) findViewById(R.id.publish_mode);
		acceptLayout = (RelativeLayout) findViewById(R.id.forum_accept_layout);
		acceptTagImage = (ImageView) findViewById(R.id.accept_tag);
		acceptImage = (ImageView) findViewById(R.id.accept);
		recordImage = (ImageView) findViewById(R.id.forum_record_image);
		recordText = (TextView) findViewById(R.id.forum_record_text);
		recordDivider = (ImageView) findViewById(R.id.record_divider);
		recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		keyboardImage = (ImageView) findViewById(R.id.publish_textditor_ib_keyboard);
		voiceImage = (ImageView) findViewById(R.id.publish_textditor_ib_voice);
		editButton = (Button) findViewById(R.id.publish_content_edit);
		// Each listener keeps this layout and reads its fields only when tapped.
		acceptLayout.setOnClickListener(new BisEventClickListener(this));

		keyboardImage.setOnClickListener(new KeyboardClickListener(this));

		voiceImage.setOnClickListener(new VoiceClickListener(this));

		editButton.setOnClickListener(new PublishEditClickListener(this));
	}

	/**
	 * showEdit true fades the record button out and the edit button in over 150 ms; false does
	 * the reverse. AlphaAnimationListener swaps visibility when the fade ends.
	 */
	private void animateModeSwitch(final boolean showEdit) {
		// Both animators join one set, so the two buttons fade over the same 150 ms.
		AnimatorSet set = new AnimatorSet();
		if (showEdit) {
			set.playTogether(ObjectAnimator.ofFloat(recordButton, "alpha", 1f,
					0f));
			set.playTogether(ObjectAnimator.ofFloat(editButton, "alpha", 0f, 1f));
			set.setDuration(150).start();
		} else {
			set.playTogether(ObjectAnimator.ofFloat(recordButton, "alpha", 0f,
					1f));
			set.playTogether(ObjectAnimator.ofFloat(editButton, "alpha", 1f, 0f));
			set.setDuration(150).start();
		}
		// The set runs on later frames, so the listener attached after start still gets
		// onAnimationEnd and applies the final visibility.
		set.addListener(new AlphaAnimationListener(this, showEdit));
	}

	/**
	 * Narrow variant of the bar. It hides the accept area and divider and pads the mode bar 17 dp
	 * on each side. Both buttons get the same 33 dp height, 8 dp top margin and 37 dp right
	 * margin, so the fade swap keeps them aligned.
	 */
	public final void setupCompactLayout() {
		acceptLayout.setVisibility(View.GONE);
		recordDivider.setVisibility(View.GONE);
		publishModeLayout.setPadding(ToolHelper.dpToPx(getContext(), 17), 0,
				ToolHelper.dpToPx(getContext(), 17), 0);
		// Fresh params carry no rules from the XML, so each button keeps only these size and
		// margin values.
		RelativeLayout.LayoutParams recordButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ToolHelper.dpToPx(getContext(), 33));
		recordButtonParams.setMargins(0, ToolHelper.dpToPx(getContext(), 8),
				ToolHelper.dpToPx(getContext(), 37), 0);
		recordButton.setLayoutParams(recordButtonParams);

		RelativeLayout.LayoutParams editButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ToolHelper.dpToPx(getContext(), 33));
		editButtonParams.setMargins(0, ToolHelper.dpToPx(getContext(), 8),
				ToolHelper.dpToPx(getContext(), 37), 0);
		editButton.setLayoutParams(editButtonParams);
	}

	/**
	 * Replaces the settings sent by the edit button; after a null here, the next edit tap creates
	 * a default.
	 */
	public final void setPublishProperty(ConversationInfo forumPublishProperty) {
		this.publishProperty = forumPublishProperty;
	}

	/**
	 * true shows the keyboard icon and fades the record button back in; false shows the voice icon
	 * and fades the edit button in. Each icon's click passes the value that hides that icon.
	 */
	public final void setKeyboardMode(boolean keyboardMode) {
		if (keyboardMode) {
			keyboardImage.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.GONE);
			animateModeSwitch(false);
		} else {
			keyboardImage.setVisibility(View.GONE);
			voiceImage.setVisibility(View.VISIBLE);
			animateModeSwitch(true);
		}
	}

	public final LinearLayout getRecordButton() {
		return recordButton;
	}

	/**
	 * released true gives every part of the bar its normal look, and false gives the pressed look.
	 * Nothing here tracks touch state, so callers must pass the current one.
	 */
	public final void setPressedStyle(boolean released) {
		if (released) {
			recordButton.setBackgroundResource(R.drawable.btn_forum_record_normal_bg);
			recordLayout.setBackgroundColor(getResources().getColor(
					R.color.action_color));
			// The normal look gives the accept area a drawable background while the pressed look
			// gives it a flat colour, so each branch must set it to undo the other.
			acceptLayout.setBackgroundResource(R.drawable.btn_forum_accept_layout_bg);
			acceptImage.setBackgroundResource(R.drawable.ic_accept_forum_normal);
			keyboardImage
					.setBackgroundResource(R.drawable.btn_publish_text_bg);
			recordImage
					.setBackgroundResource(R.drawable.ic_main_publish_recod_normal);
			recordText.setTextColor(getResources().getColor(R.color.color_b2));
			recordDivider.setBackgroundColor(getResources().getColor(
					R.color.record_div_normal_color));
			publishModeLayout.setBackgroundColor(getResources().getColor(
					R.color.action_color));
		} else {
			recordButton.setBackgroundResource(R.drawable.btn_forum_record_press_bg);
			recordLayout.setBackgroundColor(getResources().getColor(
					R.color.forum_accept_press_color));
			recordImage
					.setBackgroundResource(R.drawable.ic_main_publish_recod_press);
			acceptLayout.setBackgroundColor(getResources().getColor(
					R.color.forum_accept_press_color));
			keyboardImage
					.setBackgroundResource(R.drawable.ic_publish_keyboard_mode_touch);
			acceptImage.setBackgroundResource(R.drawable.ic_accept_forum_disable);
			recordText.setTextColor(getResources().getColor(R.color.white));
			recordDivider.setBackgroundColor(getResources().getColor(
					R.color.record_div_press_color));
			publishModeLayout.setBackgroundColor(getResources().getColor(
					R.color.forum_accept_press_color));
		}
	}

	/**
	 * 更新征令标志
	 */
	public final void refreshBisBadge(boolean fromMainPage) {
		// The badge shows only while this count is positive and ToolHelper.hasTodayChatForums
		// returns false.
		int bisEventCount = MessageDBOperator.getInstance().getBisEventCount();
		// Outside the main page only the badge changes and no bubble is scheduled.
		if (!fromMainPage) {
			if (bisEventCount > 0 && (!ToolHelper.hasTodayChatForums())) {
				acceptTagImage.setVisibility(View.VISIBLE);
			} else {
				acceptTagImage.setVisibility(View.GONE);
			}
		} else {
			// From the main page the badge also needs MainActivity as the top activity, and only
			// then is a bubble scheduled.
			if (bisEventCount > 0 && (!ToolHelper.hasTodayChatForums())
					&& ToolHelper.getTopActivityName(context)
							.equals(MainActivity.class.getName())) {

				List<SystemBisEventMessage> bisEventList = MessageDBOperator
						.getInstance().getBisEventInfo();
				Logger.logDebug(null, "refreshBisCornerBadge   " + bisEventList.size());
				if (bisEventList.size() > 0) {
					// Only the first stored message's forum is used; if it has no forum, the badge
					// still shows but no bubble is posted.
					Forum bisForum = bisEventList.get(0).getForum();
					if (bisForum != null) {
						// new Handler() binds to the calling thread's Looper, so this must run on
						// a thread that has one, such as the main thread. The bubble then appears
						// after 1000 ms unless one is still showing.
						new Handler().postDelayed(new ForumPopupRunnable(this, bisForum),
								1000);
					}
				}
				acceptTagImage.setVisibility(View.VISIBLE);
			} else {
				acceptTagImage.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Only the record button is switched. super.setEnabled is not called, so the layout itself,
	 * the accept area, the edit button and the mode icons keep their enabled state.
	 */
	@Override
	public void setEnabled(boolean enable) {
		recordButton.setEnabled(enable);
	}
}
