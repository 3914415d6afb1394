/*
 * Feeds an expandable help list from two parallel arrays: groupTitles[i] titles group i, and
 * childContents[i] holds that group's texts, so both need the same length. Group rows switch
 * arrow, divider and title color with the expansion state, and child rows show one string each.
 * Both kinds of row keep their holder in the view tag.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

public final class HelpExpandableAdapter extends BaseExpandableListAdapter {

    private String[] groupTitles;
    private String[][] childContents;

    private Context context;
    private LayoutInflater inflater;

    public HelpExpandableAdapter(Context context, String[] groupTitles, String[][] childContents) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childContents = childContents;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childContents[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The last child of a group is type 1 and the rest are type 0; with 3 children, positions
        // 0 and 1 give 0 and position 2 gives 1.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        // Two types give the list separate recycling pools, so views are reused only within one
        // type.
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HelpChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.help_item_detail_layout, null);
            childViewHolder = new HelpChildViewHolder(this);
            childViewHolder.content = (TextView) convertView.findViewById(R.id.item_content);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (HelpChildViewHolder) convertView.getTag();
        }

        // A null child string would throw here.
        childViewHolder.content.setText(getChild(groupPosition, childPosition).toString());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Each group's own array length, so groups may have different child counts.
        return childContents[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HelpGroupViewHolder holder;
        if (convertView == null) {
            holder = new HelpGroupViewHolder(this);
            convertView = inflater.inflate(R.layout.help_item_title_layout, null);
            holder.arrow = (ImageView) convertView.findViewById(R.id.open_item_details);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.line_open_item);
            convertView.setTag(holder);
        }else {
            holder = (HelpGroupViewHolder) convertView.getTag();
        }

        holder.title.setText(getGroup(groupPosition).toString());

        // Each branch sets arrow, divider and color together, so a recycled row keeps no look from
        // another group.
        if (isExpanded) {
            holder.arrow.setBackgroundResource(R.drawable.ic_help_up_arrow);
            holder.divider.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.default_color));
        } else {
            holder.arrow.setBackgroundResource(R.drawable.ic_help_down_arrow);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_11));
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks.
        return true;
    }

}
