package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.activity.AChatActivity;
import com.dalvinix.groupchat.activity.ImageBrowserActivity;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.view.OnOperateListener;

import java.io.File;

/**
 * Chat bubble for an image message. imageMessage keeps the typed reference needed for local path
 * and image URL.
 */
public final class ImageMessageItem extends MessageItem implements View.OnClickListener {

	private ChatImageMessage imageMessage;
	private ImageView imageView;
	private RelativeLayout contentLayout;
	/**
	 * Set in buildContent; it stays false before that runs, which makes bindContent and onClick
	 * treat the message as received.
	 */
	private boolean sent;

	public ImageMessageItem(Context context, ChatImageMessage message,
			OnOperateListener listener, long compareTime) {
		super(context, message, listener, compareTime);
		this.imageMessage = message;
	}

	@Override
	protected void buildContent() {
		View contentView = inflater.inflate(R.layout.im_message_image, null);
		messageContainer.addView(contentView);
		sent = imageMessage.isSend(AppCache.instance().getCurUser().getUid());
		imageView = (ImageView) contentView.findViewById(R.id.message_iv_msgimage);
		leftArrow = (ImageView) contentView.findViewById(R.id.message_item_left_arrow);
		rightArrow = (ImageView) contentView.findViewById(R.id.message_item_right_arrow);
		contentLayout = (RelativeLayout) contentView.findViewById(R.id.content_layout);
		
		if (sent) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			contentLayout.setBackgroundResource(R.drawable.btn_message_item_send_bg);
			rightArrow.setBackgroundResource(R.drawable.btn_message_item_send_arrow_bg);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
			contentLayout.setBackgroundResource(R.drawable.btn_message_item_receive_bg);
			leftArrow.setBackgroundResource(R.drawable.btn_message_item_receive_arrow_bg);
		}
		// Passing this as long-click listener requires MessageItem to implement
		// View.OnLongClickListener, so long presses go to the inherited handler.
		contentLayout.setOnLongClickListener(this);
		contentLayout.setOnClickListener(this);
	}

	@Override
	protected void bindContent() {

		String imagePath = null;
		ImageView iv = null;
		
		if (sent) {
			if (!TextUtils.isEmpty(imageMessage.getLocalPath())) {
                File file=new File(imageMessage.getLocalPath());
                iv=imageView;
                if (file.isFile()) {
                    imagePath="file://"+imageMessage.getLocalPath();
                }else {
                	imagePath = ToolHelper.getChatImageUrl(imageMessage);
				}
            } else {
            	iv = imageView;
            	imagePath = ToolHelper.getChatImageUrl(imageMessage);
            	
			}
		} else {
			imagePath = ToolHelper.getChatImageUrl(imageMessage);
			iv = imageView;
		}
		ImageHelper.displayImage(iv, imagePath);
	}

	@Override
	public void onClick(View v) {
		
		// The viewer gets image_type and path, plus local=true only when the local file exists;
		// otherwise the local extra is absent.
		Intent intent=new Intent(context,ImageBrowserActivity.class);
		intent.putExtra("image_type","image_photo");
		if (sent) {
			if (!TextUtils.isEmpty(imageMessage.getLocalPath())) {
				final File file=new File(imageMessage.getLocalPath());
                if (file.isFile()) {
                    intent.putExtra("local", true);
                }
                intent.putExtra("path",
						file.isFile() ? "file://" + imageMessage.getLocalPath()
								: ToolHelper.getChatImageUrl(imageMessage));
            }else {
            	intent.putExtra("path", ToolHelper.getChatImageUrl(imageMessage));
			}
		}else {
			intent.putExtra("path", ToolHelper.getChatImageUrl(imageMessage));
		}
		// The cast after startActivity needs context to be an AChatActivity, or it throws
		// ClassCastException; zoom_enter animates the incoming screen and 0 leaves the outgoing
		// one unanimated.
		context.startActivity(intent);
		((AChatActivity)context).overridePendingTransition(R.anim.zoom_enter, 0);
	}
}
