/*
 * Caches an event row's child views so getView looks each one up only when the row is first
 * inflated.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.TextView;

import com.dalvinix.groupchat.view.DoubanImageView;

final class DoubanEventViewHolder {
	/** 封面图 **/
	DoubanImageView thumbView;

	/** 活动标题 **/
	TextView titleView;

	/** 活动时间 **/
	TextView timeView;

	/** 活动地址 **/
	TextView addressView;

	/** 喜欢标签 **/
	TextView wishView;

	/** 活动结束时间 **/
	TextView endTimeView;

	/** 活动热度 **/
	TextView hotView;

	final DoubanEventAdapter adapter;

	DoubanEventViewHolder(DoubanEventAdapter adapter) {
		this.adapter = adapter;
	}
}
