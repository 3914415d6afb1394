/*
 * Plays short sound effects and a looping loading sound through one replaceable MediaPlayer held
 * by a lazily created singleton. play() and playLooping() each request audio focus, release the
 * current player and create a fresh one for the resource, so only one effect sounds at a time.
 * fadeOut() ramps the volume from 1 to 0 over two seconds through FadeUpdateListener, then stops
 * and resets the player through FadeEndListener. stop() stops and resets at once.
 */
package com.dalvinix.groupchat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.nineoldandroids.animation.ValueAnimator;
import com.dalvinix.groupchat.R;

/**
 * 声音特效控制器
 */
public final class SoundEffectPlayer {
    // 系统播放器控制
    MediaPlayer mediaPlayer;
    /**
     * The constructor sets this to a PositionPoller, and that poller posts this same field again,
     * so it repeats every 100 ms while playing.
     */
    Runnable progressTicker;
    AudioManager audioManager;
    public static SoundEffectPlayer instance;
    Handler handler;

    private SoundEffectPlayer(Context context) {
        progressTicker = new PositionPoller(this);
        mediaPlayer = new MediaPlayer();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The first call creates the instance with that call's Context; later Context arguments are
     * ignored.
     */
    public static SoundEffectPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundEffectPlayer(context);
        }
        return instance;
    }

    private boolean requestAudioFocus() {
        // Requests lasting focus on the music stream without a focus listener, so no focus changes
        // from other apps are reported back here.
        if (this.audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 停止
     */
    public final void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * 从头开始播放一个新的资源
     *
     * @param context 上下文对象
     * @param resId   待播放的资源id
     */
    public final void play(Context context, int resId) {
        // Each call releases the previous player and creates a new one for the resource, and
        // nothing plays if focus is denied. Focus is given up again when playback completes.
        if (requestAudioFocus()) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, resId);
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            mediaPlayer.setOnCompletionListener(new ReleaseOnCompletion(this));
        }
    }

    /**
     * 渐隐
     */
    public final void fadeOut() {
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        // 2000 ms from full volume (1.0) to silence (0.0).
        fadeOutAnimator.setDuration(2000);
        fadeOutAnimator.start();
        fadeOutAnimator.addUpdateListener(new FadeUpdateListener(this));
        fadeOutAnimator.addListener(new FadeEndListener(this));
    }

    /**
     * 播放并循环该音频
     *
     * @param context 上下文
     */
    public final void playLooping(Context context) {
        // Like play(), but always the map_loading sound, with looping turned on after start so it
        // repeats until it is stopped, faded or replaced by another play().
        if (requestAudioFocus()) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, R.raw.map_loading);
            try {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }
}
