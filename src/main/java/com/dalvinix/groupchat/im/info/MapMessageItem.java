/*
 * Renders a shared-location bubble: the address text next to a static map image. The bubble is
 * styled as sent or received by comparing the message with the current user's uid. bindContent
 * builds the map image URL from the message coordinates and from pixel sizes in dimension
 * resources. Tapping the message container opens a location screen with the whole message
 * serialized as JSON.
 */
package com.dalvinix.groupchat.im.info;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.activity.LocationDisplayActivity;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.view.OnOperateListener;

public final class MapMessageItem extends MessageItem implements View.OnClickListener {

	private TextView addressView;
	private ImageView mapView;
	private ChatMapMessage mapMessage;
	private RelativeLayout contentLayout;
	/**
	 * Primitive copies taken once in the constructor; they do not follow later changes to the
	 * message.
	 */
	public double latitude;
	public double longitude;

	public MapMessageItem(Context context, ChatMapMessage message,
			OnOperateListener listener, long compareTime) {
		super(context, message, listener, compareTime);
		this.mapMessage = message;
		this.latitude = message.getLatitude();
		this.longitude = message.getLongitude();
	}

	@Override
	protected void buildContent() {
		View contentView = inflater.inflate(R.layout.im_message_map, null);
		messageContainer.addView(contentView);
		addressView = (TextView) contentView
				.findViewById(R.id.message_map_text);
		leftArrow = (ImageView) contentView
				.findViewById(R.id.message_item_left_arrow);
		mapView = (ImageView) contentView
				.findViewById(R.id.message_iv_mapimage);
		rightArrow = (ImageView) contentView
				.findViewById(R.id.message_item_right_arrow);
		contentLayout = (RelativeLayout) contentView
				.findViewById(R.id.content_layout);
		if (mapMessage.isSend(AppCache.instance().getCurUser().getUid())) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			contentLayout
					.setBackgroundResource(R.drawable.btn_message_item_send_bg);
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
		addressView.setText(mapMessage.getAddress());
		// Unlike the image bubble, the listener sits on messageContainer rather than on the
		// content layout.
		messageContainer.setOnClickListener(this);
	}

	@Override
	protected void bindContent() {
		// Static map image centered on the shared location (longitude,latitude)
		String url = "http://restapi.amap.com/v3/staticmap?zoom=14&size="
				+ context.getResources()
						.getDimensionPixelSize(R.dimen.map_width) + "*"
				+ context.getResources().getDimensionPixelSize(
						R.dimen.map_height) + "&location="
				+ mapMessage.getLongitude() + "," + mapMessage.getLatitude()
				+ "&key=" + "YOUR_AMAP_KEY";
		
		// Example: map_width 300px, map_height 150px, longitude 116.4 and latitude 39.9 give
		// size=300*150&location=116.4,39.9 at zoom 14.
		ImageHelper.displayMapCorner(mapView, url);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, LocationDisplayActivity.class);
		// The location screen receives the message as a JSON string under the extra "message".
		intent.putExtra("message", Utils.json(mapMessage));
		context.startActivity(intent);
	}
}
