/*
 * Reacts to the result codes for one audio file path. A message acts only if RoundProgressLayout
 * still has a playing layout in playState 1 whose audioPath equals this path. Results for a clip
 * the user has since left are ignored.
 */
package com.dalvinix.groupchat.view.soundview;

import android.os.Handler;
import android.os.Message;

final class PlayerStateHandler extends Handler {
    private String filePath;

    public PlayerStateHandler(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Code 5 starts playback, through playAutoSound when the playing layout's autoPlay is
            // set and through startPlayback otherwise.
            case 5:
                if ((RoundProgressLayout.playingLayout != null)
                        && (1 == RoundProgressLayout.playingLayout.playState)
                        && (filePath.equals(RoundProgressLayout.audioPath))) {

                    if (RoundProgressLayout.playingLayout.autoPlay) {
                        RoundProgressLayout.playAutoSound();
                    } else {
                        RoundProgressLayout.startPlayback();
                    }
                }
                break;
            // Code 6 shows the play-failed toast for the playing layout, then resets the shared
            // play state.
            case 6:
                if ((RoundProgressLayout.playingLayout != null)
                        && (1 == RoundProgressLayout.playingLayout.playState)
                        && filePath.equals(RoundProgressLayout.audioPath)) {
                    RoundProgressLayout.showPlayFailedToast(RoundProgressLayout.playingLayout);
                    RoundProgressLayout.resetPlayState();
                }
                break;
        }
    }

}
