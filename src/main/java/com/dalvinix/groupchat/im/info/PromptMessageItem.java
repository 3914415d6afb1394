/*
 * Renders a system prompt message as a single title text in the prompt template; the text is set
 * once in buildContent, so bindContent has nothing to do.
 */
package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.view.OnOperateListener;

public final class PromptMessageItem extends MessageItem {

	private ChatPromptMessage promptMessage;
	private TextView titleText;

	public PromptMessageItem(Context context, ChatPromptMessage message,
			OnOperateListener listener, long compareTime) {
		super(context, message, listener, compareTime);
		this.promptMessage = message;
	}

	@Override
	protected final void buildContent() {
		// Inflates the prompt text layout into the message container of the prompt template.
		View contentView = inflater.inflate(R.layout.im_message_prompt, null);
		messageContainer.addView(contentView);
		titleText = (TextView) contentView.findViewById(R.id.message_prompt_title);
		titleText.setText(promptMessage.getContent());
	}

	@Override
	protected final void bindContent() {
	}

}
