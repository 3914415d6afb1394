/*
 * Backs a chat list with messages kept in send-time order. getView passes each message and the
 * send time of the row above to MessageItem.create, which decides the row's look; the adapter adds
 * only the last-row padding. Long-press actions come back through onOperate, which deletes from
 * the database before the list, copies content to the clipboard, or resends on a new thread.
 */
package com.dalvinix.groupchat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.info.MessageItem;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.model.MessageAction;
import com.dalvinix.groupchat.view.OnOperateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat list adapter: each message is drawn by the MessageItem of its content type, with a time
 * header when it is more than one 180 s slot after the previous one. The long-press menu deletes,
 * copies or resends the message.
 */
public abstract class BaseChatAdapter extends BaseAdapter implements OnOperateListener {
    protected Context context;
    /**
     * refreshList replaces this reference rather than copying the list, and delete removes items
     * from it in place.
     */
    private List<XMessage> messages = new ArrayList<XMessage>();

    public BaseChatAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list oldest first (pages come from the database newest first); the adapter keeps the reference */
    public void refreshList(List<XMessage> list) {
        // Sorts the caller's own list by sendTime through XMessage.compareTo; messages with equal
        // times keep their order because the sort is stable.
        Collections.sort(list);
        messages = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XMessage message = messages.get(position);
        // Row 0 has no row above it, so it is measured against time 0.
        long compareTime = position > 0 ? messages.get(position - 1).getSendTime() : 0;
        MessageItem item = MessageItem.create(context, message, this, compareTime);
        // A content type the chat does not draw takes no room.
        if (item == null) {
            return new View(context);
        }
        item.bindView();
        item.setBottomPaddingVisible(position == messages.size() - 1);
        return item.getContentView();
    }

    @Override
    public void onOperate(MessageAction action, Object param) {
        final XMessage message = (XMessage) param;
        if (action == MessageAction.DELETE) {
            // The row goes only if the database delete succeeds. remove relies on XMessage.equals,
            // so it matches by id, not by object.
            if (MessageDBOperator.getInstance().delMsgByMsgId(message.getId())) {
                messages.remove(message);
                notifyDataSetChanged();
            }
        } else if (action == MessageAction.COPY) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
        } else if (action == MessageAction.RESEND) {
            // Resending runs off the UI thread, and a failure is only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        MessageManager.getInstance().resend((ChatMessage) message);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
