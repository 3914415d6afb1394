/*
 * Shows events as rows with cover image, title, time range, address, category name, a relative
 * end-day label and wisher count. The event list can be given in the constructor, replaced by
 * setList or extended by appendList, and both of these refresh the list view. Rows reuse
 * DoubanEventViewHolder instances stored as view tags.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.view.DoubanImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动ListView适配器
 * 
 * 
 */
public final class DoubanEventAdapter extends BaseAdapter {
	/** 上下文环境 **/
	private Context context;

	/** 活动列表数据集合 **/
	private List<DoubanEvent> events;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param events
	 */
	public DoubanEventAdapter(Context context, List<DoubanEvent> events) {
		this.context = context;
		// The given list is kept as is, not copied, so appendList adds to the caller's list while
		// this is still the held list.
		this.events = events;
	}

	/**
	 * 获取活动实体
	 * 
	 * @param position
	 * @return
	 */
	public DoubanEvent getEvent(int position) {
		return this.events.get(position);
	}

	/** Replaces the events shown */
	public void setList(List<DoubanEvent> list) {
		// Copies into a new ArrayList, so later appends never touch the caller's list.
		this.events = new ArrayList<DoubanEvent>(list);
		notifyDataSetChanged();
	}

	/** Adds a further page of events */
	public void appendList(List<DoubanEvent> list) {
		// A null list, as the constructor may leave, is replaced by an empty one so a first page
		// can be appended.
		if (this.events == null) {
			this.events = new ArrayList<DoubanEvent>();
		}
		this.events.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view has no rows to request.
		return (this.events == null ? 0 : this.events.size());
	}

	@Override
	public Object getItem(int position) {
		return getEvent(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DoubanEventViewHolder viewHolder = null;

		// A new row is inflated and its views looked up once; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.douban_event_item_details_layout, null);
			viewHolder = new DoubanEventViewHolder(this);
			viewHolder.thumbView = (DoubanImageView) convertView
					.findViewById(R.id.image_thumb);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.forum_title);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.event_time);
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.event_address);
			viewHolder.wishView = (TextView) convertView
					.findViewById(R.id.wish_label);
			viewHolder.endTimeView = (TextView) convertView
					.findViewById(R.id.end_time);
			viewHolder.hotView = (TextView) convertView
					.findViewById(R.id.hot_level);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (DoubanEventViewHolder) convertView.getTag();
		}

		DoubanEvent event = events.get(position);

		viewHolder.thumbView.loadImage(event.getImage());
		viewHolder.titleView.setText(event.getTitle());
		// Begin and end times are each shortened by DateUtils and joined with a padded double-dash
		// separator.
		viewHolder.timeView.setText(DateUtils.shortenDateTime(event
				.getBegin_time()) + "   --   "+ DateUtils.shortenDateTime(event.getEnd_time()));
		viewHolder.addressView.setText(event.getAddress());
		viewHolder.wishView.setText(event.getCategory_name());
		viewHolder.endTimeView.setText(DateUtils.relativeDayLabel(event
				.getEnd_time()));
		viewHolder.hotView.setText(event.getWisher_count());

		return convertView;
	}
}
