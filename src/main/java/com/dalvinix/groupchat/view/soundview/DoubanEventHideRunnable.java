/*
 * Posted cleanup for DoubanEventRecorderStateLayout. It deletes the layout's record file first,
 * then hides the voiceShortHint view.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

final class DoubanEventHideRunnable implements Runnable {
    final DoubanEventRecorderStateLayout layout;

    DoubanEventHideRunnable(DoubanEventRecorderStateLayout layout) {
        this.layout = layout;

    }

    @Override
    public final void run() {
        layout.deleteRecordFile();
        layout.voiceShortHint.setVisibility(View.GONE);
    }
}
