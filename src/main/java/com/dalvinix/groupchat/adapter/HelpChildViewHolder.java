/*
 * Holds the text view of one help child row.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.TextView;

final class HelpChildViewHolder {
    TextView content;
    final HelpExpandableAdapter adapter;

    HelpChildViewHolder(HelpExpandableAdapter a) {
        adapter = a;
    }

}
