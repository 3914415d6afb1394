/*
 * Plays one voice clip at a time through a single shared MediaPlayer and keeps an optional set of
 * progress views and a caller's Handler in step with it. play() works as a toggle: a new or
 * stopped source starts from the beginning, a paused one resumes, and a playing one pauses. A
 * start goes through PlaybackHandler message 5, sent at once for a local or cached file or after
 * DownloadTask fetches a remote one, and that message leads to prepareAndPlay(). While playing,
 * ProgressTicker advances position and redraws every 80 ms, and completion stops everything 500 ms
 * later through DelayedStopListener.
 */
package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvinix.groupchat.manager.EarpieceController;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.soundview.RoundProgressBar;

import java.io.File;

/**
 * 音频播放器
 */
public final class AudioPlayer {
    // 播放的路径
    String currentPath;
    // 播放窗口句柄与控制组件
    Handler callbackHandler;
    /**
     * The three progress views are drawn only by updateViews(), which records the state and does
     * nothing else while any of them is null.
     */
    private ImageView playIcon;
    private RoundProgressBar progressRing;
    private ProgressBar loadingBar;
    // 控制任务
    Runnable progressTicker = new ProgressTicker(this);
    /**
     * Receives the internal messages (1 for playing, 5 when the file is ready, 6 when fetching
     * failed) and also runs progressTicker and the delayed stop.
     */
    Handler handler = new PlaybackHandler(this);
    // 播放器状态
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_STOPPED = 3;
    static final int STATE_LOADING = 4;
    /**
     * Starts at 0, which matches no constant; the first play() call sees no current source, so
     * stopPlayback() sets it to STATE_STOPPED before it is checked.
     */
    int state;
    // 数据定位
    int position;
    /**
     * Clip length in milliseconds from MediaPlayer.getDuration(), used as the maximum of the
     * progress ring.
     */
    private int duration;
    /**
     * When true, PlaybackHandler first plays the auto_play raw sound and starts the clip only once
     * that sound completes.
     */
    boolean autoPlay;
    /**
     * The source string as passed to play() and compared by isSameSource(); it is cleared on stop
     * and on a failed start, so the next play() begins afresh.
     */
    private String currentSource;
    static AudioPlayer instance;
    /**
     * One MediaPlayer is reused for every clip; stopPlayback() resets it so that setDataSource()
     * can be called again for the next one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private AudioPlayer() {
    }

    /**
     * Lazily creates the shared player; the Handler fields are created with it, so they bind to
     * the looper of the thread that makes this first call.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Records what as the new state and, when all three views exist, shows the matching UI.
     * Progress is clamped to the duration: with duration 1500 and position 1600 the ring shows
     * 1500 of 1500.
     */
    void updateViews(int what) {
        this.state = what;
        if (this.progressRing == null || this.playIcon == null || this.loadingBar == null) {
            return;
        }
        int d = this.duration;
        int p = this.position;
        switch (what) {
            case STATE_PLAYING:
                this.loadingBar.setVisibility(View.GONE);
                this.playIcon.setSelected(true);
                this.playIcon.setVisibility(View.VISIBLE);
                this.progressRing.setVisibility(View.VISIBLE);
                this.progressRing.setMax(d);
                this.progressRing.setProgress(p <= d ? p : d);
                break;
            case STATE_PAUSED:
                this.playIcon.setSelected(false);
                this.playIcon.setVisibility(View.VISIBLE);
                this.progressRing.setMax(d);
                this.progressRing.setProgress(p <= d ? p : d);
                this.progressRing.setVisibility(View.VISIBLE);
                break;
            case STATE_STOPPED:
                this.progressRing.setProgress(0);
                this.progressRing.setVisibility(View.INVISIBLE);
                this.loadingBar.setVisibility(View.GONE);
                this.playIcon.setSelected(false);
                this.playIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_LOADING:
                this.playIcon.setSelected(false);
                this.playIcon.setVisibility(View.GONE);
                this.progressRing.setVisibility(View.INVISIBLE);
                this.loadingBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 播放或暂停播放
     *
     * @param source          播放地址
     * @param locale          播放源是否是本地源
     * @param callbackHandler 播放状态改变回调句柄
     * @return 播放状况
     */
    public final int play(String source, boolean locale, Handler callbackHandler) {
        // 如果不是上次播放的音频，停止上次播放的音频源，并停止UI更新任务
        if (!isSameSource(source)) {
            // A different source, or the very first call, tears down the old clip; this leaves
            // state at STATE_STOPPED, so the branch below starts the new one.
            stopPlayback();
            this.currentSource = source;
        }
        // The latest caller's Handler replaces any earlier one, so only it receives later state
        // messages.
        this.callbackHandler = callbackHandler;
        if (this.state == STATE_STOPPED) {
            // 没有播放或者已停止：从头开始
            if (locale) {
                this.currentPath = source;
                // Local files also start through the handler message, so every start path goes
                // through PlaybackHandler and its autoPlay check.
                this.handler.sendEmptyMessage(5);
            } else {
                // A remote URL is mapped to its cache file by swapping the server prefix for
                // StoragePaths.voiceCacheDir; a string without that prefix is left as it is.
                this.currentPath = source.replace("http://static.example/chatfiles/forums/", StoragePaths.voiceCacheDir);
                if (!TextUtils.isEmpty(source)) {
                    File target = new File(currentPath);
                    // Not yet cached: loading is shown and the file is fetched on a background
                    // thread; handler is passed to the downloader, and PlaybackHandler treats 5 as
                    // ready and 6 as failure.
                    if (!target.exists()) {
                        if (this.callbackHandler != null) {
                            this.callbackHandler.sendEmptyMessage(STATE_LOADING);
                        }
                        updateViews(STATE_LOADING);
                        new Thread(new DownloadTask(this, source, target)).start();
                    } else {
                        this.currentPath = target.getAbsolutePath();
                        this.handler.sendEmptyMessage(5);
                    }
                }
            }
        } else if (this.state == STATE_PAUSED) {
            // 已经暂停：恢复播放
            if (mediaPlayer != null) {
                updateViews(STATE_PLAYING);
                if (this.callbackHandler != null) {
                    this.callbackHandler.sendEmptyMessage(STATE_PLAYING);
                }
                // The ticker restarts from the saved position, so the progress continues where the
                // pause left it.
                this.handler.post(this.progressTicker);
                mediaPlayer.start();
                EarpieceController.getInstance().start();
            }
        } else if (this.state == STATE_PLAYING) {
            // 已经播放：暂停播放
            if (mediaPlayer != null) {
                if (this.callbackHandler != null) {
                    this.callbackHandler.sendEmptyMessage(STATE_PAUSED);
                }
                mediaPlayer.pause();
                EarpieceController.getInstance().stop();
                updateViews(STATE_PAUSED);
                // The ticker is removed so position stops growing while paused.
                this.handler.removeCallbacks(this.progressTicker);
            }
        }
        // A start happens later on the handler, so a fresh start returns STATE_STOPPED for a local
        // or cached file and STATE_LOADING for a download; a pause returns STATE_PAUSED and a
        // resume returns STATE_PLAYING.
        return this.state;
    }

    /**
     * 修改播放器状态反馈回调
     *
     * @param callbackHandler 回调控制句柄
     */
    public final void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /**
     * 判断参数是否是播放源
     *
     * @param source 地址
     * @return 是否正在播这个地址
     */
    public final boolean isSameSource(String source) {
        // An empty or null argument, or no current source, counts as different, which makes play()
        // reset the player.
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(this.currentSource) && source.equals(this.currentSource);
    }

    /**
     * 准备并从头开始播放
     */
    public final void prepareAndPlay() {
        // Called from PlaybackHandler message 5 and from ReplayListener. The state becomes
        // STATE_PLAYING only when the posted ticker first runs and calls updateViews().
        position = 0;
        if (currentPath != null) {
            try {
                mediaPlayer.setDataSource(currentPath);
                mediaPlayer.prepare();
                EarpieceController.getInstance().start();
                mediaPlayer.start();
                if (this.callbackHandler != null) {
                    this.callbackHandler.sendEmptyMessage(STATE_PLAYING);
                }
                // Read after prepare(), once the duration is known, in milliseconds.
                duration = mediaPlayer.getDuration();
                handler.post(progressTicker);
                // On completion the clip is stopped 500 ms later through DelayedStopListener and
                // StopRunnable.
                mediaPlayer.setOnCompletionListener(new DelayedStopListener(this));
            } catch (Exception e) {
                if (this.callbackHandler != null) {
                    this.callbackHandler.sendEmptyMessage(STATE_STOPPED);
                }
                ToastUtils.showShortToast("播放文件错误");
                // Clearing the source makes the next play() of the same string call
                // stopPlayback(), which resets the MediaPlayer before the retry.
                this.currentSource = null;
                updateViews(STATE_STOPPED);
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置播放器
     */
    public final void resetPlayer() {
        // Returns the MediaPlayer to its idle state without touching the state, the views or the
        // callbacks.
        mediaPlayer.reset();
    }

    /**
     * 停止播放内容
     */
    public final void stopPlayback() {
        // 停止并重置播放器
        if (mediaPlayer != null) {
            // stop() is called only while playing; reset() alone is enough from the paused or
            // prepared states.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(null);
        }
        // 初始化控制对象
        currentPath = null;
        // With both cleared, the next play() treats any source as new.
        currentSource = null;
        // 进度更新UI任务取消
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
        // UI重置
        position = 0;
        // Sets state to STATE_STOPPED even when no views are attached, then notifies the caller.
        updateViews(STATE_STOPPED);
        if (this.callbackHandler != null) {
            this.callbackHandler.sendEmptyMessage(STATE_STOPPED);
        }
        EarpieceController.getInstance().stop();
    }
}
