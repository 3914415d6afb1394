/*
 * Opens a forum's response screen when the join-people area of a forum row is clicked, passing the
 * row's forum id under the key "forumId" and starting from the adapter's context.
 */
package com.dalvinix.groupchat.adapter;

import android.os.Bundle;
import android.view.View;

import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.ForumResponseActivity;

final class ForumClickListener implements View.OnClickListener {

    private final String forumId;
    final ForumListAdapter adapter;

    ForumClickListener(ForumListAdapter fa, String fid) {
        adapter = fa;
        forumId = fid;
    }
    @Override
    public final void onClick(View v) {
        Bundle arg = new Bundle();
        arg.putString("forumId", forumId);
        SysApplication.startActivity(adapter.context, ForumResponseActivity.class, arg);
    }
}
