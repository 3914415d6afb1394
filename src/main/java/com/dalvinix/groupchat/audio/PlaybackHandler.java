/*
 * Handles AudioPlayer's internal messages on its handler: 1 redraws the playing state, 5 starts a
 * file that is ready, and 6 reports a failed fetch.
 */
package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

final class PlaybackHandler extends Handler {
    final AudioPlayer player;

    PlaybackHandler(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case AudioPlayer.STATE_PLAYING:
                this.player.updateViews(AudioPlayer.STATE_PLAYING);
                return;
            case 5: // 音频文件就绪，开始播放
                Logger.logDebug("TAG", "handler " + this.player.state + " " + this.player.currentPath);
                // With autoPlay set, the raw auto_play sound plays first and ReplayListener starts
                // the clip once it completes, so prepareAndPlay() is not called here.
                if (this.player.autoPlay) {
                    MediaPlayer mp = MediaPlayer.create(SysApplication.getInstance(), R.raw.auto_play);
                    try {
                        mp.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                    mp.setOnCompletionListener(new ReplayListener(this.player));
                    return;
                }
                this.player.prepareAndPlay();
                return;
            case 6: // 音频文件获取失败
                // The player is stopped first so that the state and views are reset before the
                // caller gets message 6 and the toast shows.
                this.player.stopPlayback();
                if (this.player.callbackHandler != null) {
                    this.player.callbackHandler.sendEmptyMessage(6);
                }
                ToastUtils.showToast("文件读取失败");
                return;
            default:
                return;
        }
    }
}
