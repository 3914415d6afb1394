/*
 * Closes an ApplicantPage when it receives message 0. It is bound to the looper of the thread that
 * creates the page, and ApplyRequestListener posts to it one second after a handled reply.
 */
package com.dalvinix.groupchat.window;

import android.os.Handler;
import android.os.Message;

final class ApplicantPageHandler extends Handler {

    final ApplicantPage page;

    ApplicantPageHandler(ApplicantPage page) {
        super();
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                page.dismiss();
                break;
        }
    }
}
