/*
 * Supplies the three entries of the chat plus grid, each a PlusItem built from a title string and
 * an icon drawable. getView inflates or recycles one cell per entry and binds that entry's icon
 * and title to it.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天中the plus grid adapter<br>
 */
public final class PlusAdapter extends BaseAdapter {

	private List<PlusItem> items = new ArrayList<PlusItem>();
	private PlusItem item;
	private Context context;
	/**
	 * Holds the holder of the cell most recently bound; it is reassigned on each getView call.
	 */
	private PlusViewHolder holder;

	public PlusAdapter(Context context) {
		this.context = context;
		// titleIds and images are parallel arrays: index i pairs the i-th title with the i-th
		// icon, so both must keep the same length and order.
		Integer[] titleIds = new Integer[] { R.string.plus_picture,
				R.string.plus_camera, R.string.plus_location };
		Integer[] images = new Integer[] { R.drawable.btn_chat_plug_photo_bg,
				R.drawable.btn_chat_plug_camera_bg,
				R.drawable.btn_chat_plug_location_bg };
		for (int i = 0; i < titleIds.length; i++) {
			item = new PlusItem(this);
			item.setIcon(images[i]);
			item.setTitle(context.getString(titleIds[i]));
			items.add(item);
		}
	}

	public PlusItem getPlusItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getPlusItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every entry reports id 0; items are identified by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already carries its PlusViewHolder as its tag, so views are looked up
		// only when a cell is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_message_plus_adapter_item, null);
			holder = new PlusViewHolder(this);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.plug_image_item);
			holder.label = (TextView) convertView
					.findViewById(R.id.plug_text_item);
			convertView.setTag(holder);
		} else {
			holder = (PlusViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(items.get(position).getIcon());
		holder.label.setText(items.get(position).getTitle());

		return convertView;
	}

}
