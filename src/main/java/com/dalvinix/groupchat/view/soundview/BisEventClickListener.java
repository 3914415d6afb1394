/*
 * Handles a tap on SoundRecordLayout's accept area. It blocks further taps for one second, clears
 * the BisEvent notification and any unread BisEvent messages, then opens a CardPopupWindow. While
 * AppCache's first-receive flag is set, the popup holds a ReceiveWindow. Otherwise it holds the
 * stored BisEvent messages in a MessageAdapter, or a toast appears when there are none.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.activity.BaseActivity;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.window.CardPopupWindow;
import com.dalvinix.groupchat.window.MessageAdapter;
import com.dalvinix.groupchat.window.ReceiveWindow;

import java.util.List;

final class BisEventClickListener implements View.OnClickListener {
    final SoundRecordLayout layout;

    BisEventClickListener(SoundRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.acceptLayout.setEnabled(false);
        // ReenableRunnable turns the area back on after 1000 ms, so repeat taps within that second
        // are not delivered and cannot open a second popup.
        layout.acceptLayout.postDelayed(new ReenableRunnable(this), 1000L);
        ChatNotificationManager.getInstance().cancelBisEventNotification();
        // The read-all write runs only when the unread count is positive.
        if (MessageDBOperator.getInstance().getUnreadBisEventCount() > 0) {
            MessageDBOperator.getInstance().readAllBisEventMsg();
        }

        CardPopupWindow cardPopupWindow = new CardPopupWindow(layout.context);
        // The flag is cleared before the window is built, so only this tap gets ReceiveWindow and
        // later taps take the stored-message branch.
        if (AppCache.instance().isFirstReceive()) {
            AppCache.instance().setFirstReceive(false);
            ReceiveWindow receiveWindow = new ReceiveWindow(layout.context);
            cardPopupWindow.show((BaseActivity) layout.context);
            cardPopupWindow.addCard(receiveWindow);
        } else {
            List<SystemBisEventMessage> bisEventList = MessageDBOperator
                    .getInstance().getBisEventInfo();
            // With an empty list no popup is created and only the toast appears.
            if (bisEventList.size() > 0) {
                MessageAdapter window = new MessageAdapter(layout.context, bisEventList);
                cardPopupWindow.addStack(window);
                cardPopupWindow.show((BaseActivity) layout.context);
            } else {
                ToastUtils
                        .showToast("暂无新的召集令");
            }
        }
    }
}
