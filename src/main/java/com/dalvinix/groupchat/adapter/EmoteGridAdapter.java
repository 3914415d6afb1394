/*
 * Lays out one page of the emote picker as 21 cells: 20 emote cells and a delete button in the
 * last cell. Emote resource ids are gathered once from EmotionCache in the map's iteration order.
 * Each page shows the slice of that list that starts at page * 20.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.manager.EmotionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EmoteGridAdapter extends BaseAdapter {
	/**
	 * Resource ids in the map's iteration order; the map's keys are not kept.
	 */
	private List<Integer> emoteIds = new ArrayList<Integer>();

	private int page;

	private Context context;

	public EmoteGridAdapter(Context context, int page) {
		this.page = page;
		this.context = context;
		Map<String, Integer> emoteList = EmotionCache.getInstance()
				.getEmotionIcons();
		for (Map.Entry<String, Integer> emoteEntry : emoteList.entrySet()) {
			emoteIds.add(emoteEntry.getValue());
		}
	}

	@Override
	public int getCount() {
		// Fixed at 21 whatever the page, because the last cell is the delete button on every page.
		return 21;
	}

	@Override
	public Object getItem(int position) {
		// The emote the cell shows, as in getView; the delete cell and the empty cells hold none.
		int realPosition = page * 20 + position;
		return position == 20 || realPosition >= 40 ? null : emoteIds.get(realPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoteViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_listitem_emote, null);
			holder = new EmoteViewHolder(this);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.emote_item_iv_image);
			convertView.setTag(holder);
		} else {
			holder = (EmoteViewHolder) convertView.getTag();
		}

		// 每页最后一格为删除按钮
		if (position == 20) {
			holder.imageView.setImageResource(R.drawable.emotion_del_selector);
			holder.imageView.setBackgroundDrawable(null);
		} else {
			// Maps the cell into the whole emote list: page 1, cell 5 gives index 25. Indexes from
			// 40 up show an empty cell, so only pages 0 and 1 hold emotes.
			int realPosition = page * 20 + position;
			if (realPosition < 40) {
				holder.imageView.setImageResource(emoteIds.get(realPosition));
			} else {
				holder.imageView.setImageDrawable(null);
			}
		}

		return convertView;
	}

}
