/*
 * Builds and binds the row view for one chat message in a list. The static create factory picks a
 * subclass by the message's content type and inflates a prompt, send or receive template. It then
 * wires the sender header and send-status indicators, looks up the shared time, container and
 * padding views, and calls the subclass buildContent once. bindView follows: it shows or hides the
 * time header, lets the subclass fill its content through bindContent, and loads the avatar. A
 * long press on the message container opens an operation popup, and the listener given to the
 * constructor receives the chosen action.
 */
package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.model.MessageAction;
import com.dalvinix.groupchat.view.OnOperateListener;
import com.dalvinix.groupchat.view.OperatePopup;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement buildContent, which create calls once after the shared views are found, and
 * bindContent, which runs on every bindView.
 */
public abstract class MessageItem implements View.OnLongClickListener {

	protected View contentView;

	protected XMessage message;

	protected Context context;

	protected LayoutInflater inflater;

	protected MessageType messageType;

	/**
	 * Package-private so AvatarClickListener can anchor its popup here; it stays null for prompt
	 * messages, which is why bindView checks it.
	 */
	UserHeadView userHead;

	private TextView userNameText;

	protected boolean showTime = false;
	protected ImageView leftArrow;
	protected ImageView rightArrow;
	private RelativeLayout timeContainer;
	private TextView timeText;
	protected LinearLayout messageContainer;
	private OnOperateListener listener;
	/**
	 * sendFailText and sendProgress are set only for messages sent by the current user and stay
	 * null otherwise, so create checks sendProgress before touching either.
	 */
	private TextView sendFailText;
	protected ProgressBar sendProgress;
	/**
	 * Built on the first long press and reused afterwards, so the RESEND choice reflects the send
	 * status at that first press.
	 */
	private List<MessageAction> menuItems;
	protected View bottomPadding;

	/**
	 * For example, send time 359 with compareTime 360 gives slots 1 and 2 (359/180=1, 360/180=2),
	 * so the header shows; 180 and 359 both give slot 1 and hide it.
	 */
	public MessageItem(Context context, XMessage message,
			OnOperateListener listener, long compareTime) {
		this.message = message;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.messageType = message.getMessageType();
		this.listener = listener;
		// show the time header when the two times fall into different 180-unit slots
		this.showTime = message.getSendTime() / 180L != compareTime / 180L;
	}

	/**
	 * Returns null for content types the switch does not handle, so callers must check; each cast
	 * relies on the content type matching the message class.
	 */
	public static MessageItem create(Context context, XMessage message,
			OnOperateListener listener, long compareTime) {
		MessageItem messageItem = null;
		switch (message.getMessageContentType()) {
		case TEXT:
			messageItem = new TextMessageItem(context,
					(ChatTextMessage) message, listener, compareTime);
			break;
		case MAP:
			messageItem = new MapMessageItem(context,
					(ChatMapMessage) message, listener, compareTime);
			break;
		case IMAGE:
			messageItem = new ImageMessageItem(context,
					(ChatImageMessage) message, listener, compareTime);
			break;
		case VOICE:
			messageItem = new VoiceMessageItem(context,
					(ChatVoiceMessage) message, listener, compareTime);
			break;
		case PROMPT:
			messageItem = new PromptMessageItem(context,
					(ChatPromptMessage) message, listener, compareTime);
			break;
		default:
			break;
		}
		if (messageItem != null) {
			// Prompt messages get only the prompt template, with no avatar, name or send views, so
			// those fields stay null.
			if (messageItem.message instanceof ChatPromptMessage) {
				messageItem.contentView = messageItem.inflater
						.inflate(R.layout.im_message_group_prompt_template,
								null);
			} else {
				// The current user's uid from AppCache decides send versus receive; only the send
				// template supplies the fail text and progress views.
				if (message.isSend(AppCache.instance().getCurUser().getUid())) {
					messageItem.contentView = messageItem.inflater.inflate(
							R.layout.im_message_group_send_template, null);
					messageItem.sendFailText = (TextView) messageItem.contentView
							.findViewById(R.id.message_send_fail);
					messageItem.sendProgress = (ProgressBar) messageItem.contentView
							.findViewById(R.id.message_send_animationd);
				} else {
					messageItem.contentView = messageItem.inflater.inflate(
							R.layout.im_message_group_receiver_template, null);
				}
				messageItem.userHead = (UserHeadView) messageItem.contentView
						.findViewById(R.id.user_head);
				messageItem.userNameText = (TextView) messageItem.contentView
						.findViewById(R.id.message_user_name);
				// The sender's name is shown only in group chats.
				if (messageItem.messageType == MessageType.GROUP_CHAT) {
					messageItem.userNameText.setVisibility(View.VISIBLE);
					messageItem.userNameText.setText(messageItem.message
							.getFromUser().getName());
				} else {
					messageItem.userNameText.setVisibility(View.GONE);
				}

			}
			if (message instanceof ChatMessage) {
				// sendProgress is non-null only for the send template, which also set
				// sendFailText, so the failed and successful branches can hide or show it; SENDING
				// leaves the fail text as the template has it.
				if (messageItem.sendProgress != null)
					switch (((ChatMessage) message).getSendStatus()) {
					case SENDING:
						messageItem.sendProgress.setVisibility(View.VISIBLE);
						break;
					case SEND_FAILED:
						messageItem.sendProgress.setVisibility(View.GONE);
						messageItem.sendFailText.setVisibility(View.VISIBLE);
						break;
					case SEND_SUCCESSFUL:
						messageItem.sendProgress.setVisibility(View.GONE);
						messageItem.sendFailText.setVisibility(View.GONE);
						break;

					default:
						break;
					}
			}
			// buildContent runs last because subclasses add their own views into messageContainer,
			// which must already be found.
			if (messageItem.contentView != null) {
				View view = messageItem.contentView;
				messageItem.timeContainer = (RelativeLayout) view
						.findViewById(R.id.message_layout_timecontainer);
				messageItem.timeText = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);

				messageItem.messageContainer = (LinearLayout) view
						.findViewById(R.id.message_layout_messagecontainer);

				messageItem.bottomPadding = view
						.findViewById(R.id.bottom_padding);
				messageItem.messageContainer.setOnLongClickListener(messageItem);
				messageItem.buildContent();
			}

		}
		return messageItem;
	}

	protected abstract void buildContent();

	public final void setBottomPaddingVisible(boolean visible) {
		this.bottomPadding.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected abstract void bindContent();

	/**
	 * Call only after create has built the item; when the formatted time is empty, the header is
	 * still shown but keeps its previous text, and the avatar click listener is replaced on every
	 * call.
	 */
	public final void bindView() {
		if (this.showTime) {
			this.timeContainer.setVisibility(View.VISIBLE);
			String time = DateUtils.formatRelativeTime(this.message.getSendTime());
			if (!TextUtils.isEmpty(time))
				this.timeText.setText(time);

		} else {
			this.timeContainer.setVisibility(View.GONE);
		}
		this.bindContent();
		if (this.userHead != null) {
			this.userHead.displayForumImage(message.getFromUser().getUid(),
					message.getFromUser().getAvatartime());
			this.userHead.setOnClickListener(new AvatarClickListener(this));
		}

	}

	public final View getContentView() {
		return this.contentView;
	}

	@Override
	public boolean onLongClick(View v) {
		// Delete is always offered, copy only for text messages, and resend only for a ChatMessage
		// whose send failed.
		if (this.menuItems == null) {
			menuItems = new ArrayList<MessageAction>();
			// 删除
			menuItems.add(MessageAction.DELETE);
			if (message instanceof ChatTextMessage) {
				// 复制
				menuItems.add(MessageAction.COPY);
			}
			if (message instanceof ChatMessage
					&& ((ChatMessage) message).getSendStatus() == MessageSendStatus.SEND_FAILED) {
				menuItems.add(MessageAction.RESEND);
			}
		}
		OperatePopup operatePopup = OperatePopup.obtain(this.context,
				this.menuItems, message);
		operatePopup.setOnOperateListener(listener);
		operatePopup.showAt(this.messageContainer, Gravity.NO_GRAVITY);
		// Returning true consumes the long press, so the container does not also report a click.
		return true;
	}
}
