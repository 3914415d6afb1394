/*
 * Supplies one button per fixed event category, in array order, and keeps a parallel list of
 * selected flags. The constructor selects the first category. selectCategory, called from each
 * button's CategoryClickListener, leaves exactly one flag true and refreshes the list. getView
 * shows each flag through the button's pressed state.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.douban.DoubanEventCategory;

import java.util.Vector;

public final class DoubanCategoryAdapter extends BaseAdapter {
	/** 上下文环境 **/
	private Context context;

	/**
	 * Shared by all rows and reassigned on each getView call, so it only refers to the row bound
	 * last.
	 */
	CategoryViewHolder viewHolder;

	/**
	 * One flag per category, indexed like categories; filled in the constructor.
	 */
	private Vector<Boolean> selected = new Vector<Boolean>();
	// 分类项目，按显示顺序排列
	DoubanEventCategory[] categories = {

	DoubanEventCategory.全部, DoubanEventCategory.音乐, DoubanEventCategory.戏剧,
			DoubanEventCategory.讲座, DoubanEventCategory.聚会, DoubanEventCategory.电影,
			DoubanEventCategory.展览, DoubanEventCategory.运动,
			DoubanEventCategory.公益, DoubanEventCategory.旅行,
			DoubanEventCategory.其它

	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DoubanCategoryAdapter(Context context) {
		this.context = context;
		for (int i = 0; i < categories.length; i++) {
			selected.add(i, i == 0); // 默认第一个 选中
		}
	}

	/**
	 * 获取分类
	 * 
	 * @param position
	 * @return
	 */
	public DoubanEventCategory getCategory(int position) {
		return categories[position];
	}

	/**
	 * 选择某个分类
	 * 
	 * @param position
	 */
	public void selectCategory(int position) {
		// Positions past the end are ignored. Otherwise all flags are cleared first, so the
		// negation below always yields true: selecting position 3 leaves only index 3 set.
		if (position < selected.size()) {
			for (int i = 0; i < selected.size(); i++) {
				selected.setElementAt(false, i);
			}
			boolean newSelected = !selected.elementAt(position);
			selected.setElementAt(newSelected, position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return categories.length;
	}

	@Override
	public Object getItem(int position) {
		return categories[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.douban_category_item_layout, null);
			viewHolder = new CategoryViewHolder(this);
			viewHolder.nameButton = (Button) convertView
					.findViewById(R.id.category_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		viewHolder.nameButton.setText(categories[position].getZhValues());
		viewHolder.nameButton
				.setBackgroundResource(R.drawable.pop_douban_category_item_bg);
		// Pressed state is set on every bind, in both branches, so a recycled button does not keep
		// a previous row's highlight.
		if (selected.get(position)) {
			viewHolder.nameButton.setPressed(true);
		} else {
			viewHolder.nameButton.setPressed(false);
		}
		// A new listener is made on each bind so a recycled button reports the position it now
		// shows.
		viewHolder.nameButton.setOnClickListener(new CategoryClickListener(
				this, position));
		return convertView;
	}

}
