/*
 * Polls the recorder's amplitude for DiffusionRecorderStateLayout. Each message passes the current
 * amplitude to setVoiceAmplitude and queues TIMEHANDLER on the layout's timerHandler 300 ms later.
 */
package com.dalvinix.groupchat.view.soundview;

import android.os.Handler;
import android.os.Message;

final class DiffusionRecorderHandler extends Handler {
    final DiffusionRecorderStateLayout layout;

    DiffusionRecorderHandler(DiffusionRecorderStateLayout layout) {
        this.layout = layout;

    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.layout.setVoiceAmplitude(this.layout.recorder.getAmplitude());
        layout.timerHandler.sendEmptyMessageDelayed(DiffusionRecorderStateLayout.TIMEHANDLER, 300L);
    }
}
