/*
 * Holds the arrow, title and divider of one help group row for reuse.
 */
package com.dalvinix.groupchat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class HelpGroupViewHolder {
    ImageView arrow;
    TextView title;
    View divider;
    final HelpExpandableAdapter adapter;

    HelpGroupViewHolder(HelpExpandableAdapter a) {
        adapter = a;
    }

}
