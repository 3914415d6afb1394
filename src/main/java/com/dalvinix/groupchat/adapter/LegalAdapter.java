package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.core.model.common.LegalContent;
import com.dalvinix.groupchat.R;

public final class LegalAdapter extends BaseAdapter {

    private StringBuffer textBuffer = new StringBuffer();
    private LegalContent[] items;
    /**
     * Holder of the row currently being bound; it is overwritten on each call.
     */
    private LegalViewHolder holder;
    private Context context;

    public LegalAdapter(Context c,LegalContent[] items) {
        context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The buffer is shared by all rows, so without this reset each row would show every
        // earlier row's text too.
        textBuffer.setLength(0);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_legal_layout, null);
            holder = new LegalViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView
                    .findViewById(R.id.content);
            holder.emphasize = (TextView) convertView.findViewById(R.id.emphasize);
            convertView.setTag(holder);
        } else {
            holder = (LegalViewHolder) convertView.getTag();
        }
        // 加载内容
        if (items[position] != null) {
            holder.title.setText(items[position].getTitle());
            // A null or empty emphasis hides the line.
            if (!TextUtils.isEmpty(items[position].getEmphasize())) {
                holder.emphasize.setText(items[position].getEmphasize());
                holder.emphasize.setVisibility(View.VISIBLE);
            }else {
                holder.emphasize.setVisibility(View.GONE);
            }
            // A null paragraph array leaves the buffer empty, so the body shows no text.
            if (items[position].getContent() != null) {
                String[] content = items[position].getContent();
                for (int i = 0; i < content.length; i++) {
                    textBuffer.append("\u3000\u3000" + content[i] + "\n");
                }
            }
            holder.content.setText(textBuffer);
        }

        return convertView;
    }

}
