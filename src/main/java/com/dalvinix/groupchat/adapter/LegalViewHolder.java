/*
 * Holds the title, emphasis and content views of one legal section row.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.TextView;

final class LegalViewHolder {

    TextView title;
    TextView emphasize;
    TextView content;
    final LegalAdapter adapter;

    LegalViewHolder(LegalAdapter a) {
        adapter = a;
    }

}
