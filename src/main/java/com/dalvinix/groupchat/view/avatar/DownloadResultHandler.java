/*
 * Handler for one download result. Message 5 starts GroupHeadView playback, and message 6 shows a
 * failure toast and sets state 0. Each acts only while GroupHeadView still has a playingView in
 * state 1 and currentFilePath equals the path captured here.
 */
package com.dalvinix.groupchat.view.avatar;

import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.util.ToastUtils;

/**
 * Holds the cache path captured at download start, which is compared with the current path when
 * the result arrives.
 */
final class DownloadResultHandler extends Handler {
    /**
     * Set once at construction and compared by both branches, so a later download's result cannot
     * act on this one's file.
     */
    private String path;

    public DownloadResultHandler(String path) {
        this.path = path;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other what value falls to default and is ignored.
        switch (msg.what) {
            case 5:
                // Plays only if the same file is still current and its view is still downloading.
                // After another tap or a stop, the result is ignored.
                if (GroupHeadView.playingView != null && 1 == GroupHeadView.playingView.state && this.path.equals(GroupHeadView.currentFilePath)) {
                    GroupHeadView.startPlayback();
                    return;
                }
                return;
            case 6:
                // Shows a toast on failure and returns the waiting view to idle.
                if (GroupHeadView.playingView != null && 1 == GroupHeadView.playingView.state && this.path.equals(GroupHeadView.currentFilePath)) {
                    ToastUtils.showToast("播放失败");
                    GroupHeadView.setState(0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
