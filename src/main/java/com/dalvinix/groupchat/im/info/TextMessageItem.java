/*
 * Renders a text message as a bubble whose side follows whether the current user sent it.
 * buildContent fixes the bubble background and which arrow shows once, while bindContent sets the
 * text on each bind.
 */
package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.view.OnOperateListener;
import com.dalvinix.groupchat.view.emoticons.EmoticonsTextView;

public final class TextMessageItem extends MessageItem {

	private EmoticonsTextView textContent;
	private RelativeLayout contentLayout;
	private boolean isSend;

	public TextMessageItem(Context context, ChatTextMessage message,
			OnOperateListener listener, long compareTime) {
		super(context, message, listener, compareTime);
		// Computed in the constructor because create calls buildContent right after construction,
		// and buildContent reads it.
		isSend = message.isSend(AppCache.instance().getCurUser().getUid());
	}

	@Override
	protected final void buildContent() {
		View contentView = inflater.inflate(R.layout.im_message_text, null);
		messageContainer.addView(contentView);
		textContent = (EmoticonsTextView) contentView
				.findViewById(R.id.message_etv_msgtext);
		leftArrow = (ImageView) contentView
				.findViewById(R.id.message_item_left_arrow);
		rightArrow = (ImageView) contentView
				.findViewById(R.id.message_item_right_arrow);
		contentLayout = (RelativeLayout) contentView
				.findViewById(R.id.content_layout);
		// Sent messages show the right arrow with send backgrounds; received ones show the left
		// arrow with receive backgrounds, and the hidden arrow gets no background.
		if (isSend) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			contentLayout.setBackgroundResource(R.drawable.btn_message_item_send_bg);
			rightArrow
					.setBackgroundResource(R.drawable.btn_message_item_send_arrow_bg);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
			contentLayout
					.setBackgroundResource(R.drawable.btn_message_item_receive_bg);
			leftArrow
					.setBackgroundResource(R.drawable.btn_message_item_receive_arrow_bg);
		}

	}

	@Override
	protected final void bindContent() {
		// Runs on every bindView, so the text follows the message's current content.
		textContent.setText(message.getContent());

	}

}
