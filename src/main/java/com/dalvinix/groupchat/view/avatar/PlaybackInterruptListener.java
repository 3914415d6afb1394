/*
 * Registered with ListenerHolder during playback; its release pauses the shared player rather than
 * stopping it.
 */
package com.dalvinix.groupchat.view.avatar;

import com.dalvinix.groupchat.manager.Releasable;

final class PlaybackInterruptListener implements Releasable {
    PlaybackInterruptListener() {
    }

    public final void release() {
        GroupHeadView.pausePlayback();
    }
}
