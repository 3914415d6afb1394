/*
 * Voice-message player cell made of an avatar, a play button, a loading spinner and a progress
 * ring, with one MediaPlayer shared by every instance through static fields. A tap dispatches on
 * playState: 0 starts playback, 2 pauses, 3 resumes, and 1 (loading) is ignored. startPlay stops
 * whatever was playing, makes this layout the playingLayout, maps the remote URL to the local
 * cache and then starts a loader thread, plays the bundled auto_play sound or prepares the file.
 * setPlayState and updateProgress change only playingLayout's views, and stopPlayback clears it,
 * so at most one cell shows playback at a time.
 */
package com.dalvinix.groupchat.view.soundview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.manager.EarpieceController;
import com.dalvinix.groupchat.manager.ListenerHolder;
import com.dalvinix.groupchat.manager.Releasable;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.avatar.ShapeImageView;

import java.io.File;

public class RoundProgressLayout extends RelativeLayout implements View.OnClickListener {
    RoundProgressBar progressBar;
    private ImageView playButton;
    private ProgressBar loadingBar;
    private ShapeImageView avatarImage;
    private String imageUrl;
    private String filePath;

    boolean autoPlay;
    /**
     * 0 idle, 1 loading, 2 playing, 3 paused, as set by setPlayState.
     */
    int playState = 0;
    /**
     * Reset to 0 on each start and stop.
     */
    static int playPosition;
    static String audioPath;
    Context context;

    /**
     * Single player shared by all instances; created lazily in startPlayback and reset, not
     * released, in stopPlayback.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The one layout whose views reflect playback; null when nothing is playing.
     */
    static RoundProgressLayout playingLayout;

    /**
     * Receives what-code 1 messages while playing; pause and stopPlayback remove them.
     */
    static Handler progressHandler = new RoundProgressHandler();
    /**
     * Registered with ListenerHolder while audio plays and cleared on pause or stop.
     */
    private static Releasable playbackListener = new RoundProgressFinisher();

    public RoundProgressLayout(Context context) {
        this(context, null);
    }

    public RoundProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.round_progressbar_view, this, true);
        progressBar = (RoundProgressBar) findViewById(R.id.squareProgressBar);
        // Brought to front so the ring draws above the avatar and the other children.
        progressBar.bringToFront();
        avatarImage = (ShapeImageView) findViewById(R.id.imageView);
        playButton = (ImageView) findViewById(R.id.voice_play_button);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        playButton.setOnClickListener(this);
    }

    /**
     * Forwards to the playing layout's ring; does nothing when no layout is playing.
     */
    static void updateProgress(int progress) {
        if (playingLayout != null) {
            playingLayout.progressBar.setProgress(progress);
        }
    }

    private static void startPlay(RoundProgressLayout layout, String url) {
        if (layout == null || url == null) {
            return;
        }
        // Stopping first resets the previous layout to idle and returns the player to the idle
        // state that setDataSource requires.
        stopPlayback();
        playingLayout = layout;
        // 远程地址换成本地缓存路径
        audioPath = url.replace("http://static.example/chatfiles/forums/", StoragePaths.voiceCacheDir);
        File file = new File(audioPath);
        if (!file.exists()) {
            setPlayState(1);
            // The loader thread gets the original URL, the local target file and a
            // PlayerStateHandler for the mapped path.
            new Thread(new AudioLoadRunnable(url, file, new PlayerStateHandler(audioPath))).start();
        } else if (playingLayout.autoPlay) {
            playAutoSound();
        } else {
            startPlayback();
        }
    }

    /**
     * No-op when no layout is playing.
     */
    static void setPlayState(int state) {
        if (playingLayout != null) {
            RoundProgressLayout roundLayout = playingLayout;
            roundLayout.playState = state;
            if (state == 0) {
                roundLayout.progressBar.setProgress(0);
                roundLayout.progressBar.setVisibility(View.INVISIBLE);
                roundLayout.loadingBar.setVisibility(View.GONE);
                roundLayout.playButton.setSelected(false);
                roundLayout.playButton.setVisibility(View.VISIBLE);
            } else if (state == 1) {
                roundLayout.playButton.setSelected(false);
                roundLayout.playButton.setVisibility(View.GONE);
                roundLayout.progressBar.setVisibility(View.INVISIBLE);
                roundLayout.loadingBar.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                roundLayout.loadingBar.setVisibility(View.GONE);
                roundLayout.playButton.setSelected(true);
                roundLayout.playButton.setVisibility(View.VISIBLE);
                roundLayout.progressBar.setVisibility(View.VISIBLE);
                // The ring's max becomes the track length in milliseconds, so progress values are
                // positions in ms; mediaPlayer must already be prepared here.
                roundLayout.progressBar.setMax(mediaPlayer.getDuration());
            } else if (state == 3) {
                roundLayout.playButton.setSelected(false);
                roundLayout.playButton.setVisibility(View.VISIBLE);
                // Paused keeps the ring visible at its last progress.
                roundLayout.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    static void showPlayFailedToast(RoundProgressLayout layout) {
        ToastUtils.showToast("播放失败");
    }

    public static void pause() {
        // Acts only if audio is actually playing, so calling it while loading or idle changes
        // nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            EarpieceController.getInstance().stop();
            ListenerHolder.getInstance().clearListener(playbackListener);
            mediaPlayer.pause();
            progressHandler.removeMessages(1);
            setPlayState(3);
        }
    }

    static void resetPlayState() {
        setPlayState(0);
    }

    static void playAutoSound() {
        MediaPlayer autoSoundPlayer = MediaPlayer.create(SysApplication.getInstance(), R.raw.auto_play);
        // If create returned null, start throws inside this try and the error is only printed.
        try {
            autoSoundPlayer.start();
            autoSoundPlayer.setOnCompletionListener(new PlayerReleaseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void startPlayback() {
        // The shared player is created once and then reused for every later track.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        try {
            playPosition = 0;
            mediaPlayer.setDataSource(audioPath);
            // Synchronous prepare blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            EarpieceController.getInstance().start();
            ListenerHolder.getInstance().setListener(playbackListener);
            mediaPlayer.start();
            setPlayState(2);
            // The first progress message is sent 50 ms after start.
            progressHandler.sendEmptyMessageDelayed(1, 50);
            mediaPlayer.setOnCompletionListener(new PlaybackCompleteListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void stopPlayback() {
        if (mediaPlayer != null) {
            progressHandler.removeMessages(1);
            EarpieceController.getInstance().stop();
            ListenerHolder.getInstance().clearListener(playbackListener);
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        playPosition = 0;
        // setPlayState runs while playingLayout still points at the old layout, so its views
        // return to idle before the reference is cleared.
        setPlayState(0);
        playingLayout = null;
        audioPath = null;
    }

    public final void playAudio() {
        startPlay(this, this.filePath);
    }

    public final void setSource(String forumId, String audio) {
        this.autoPlay = false;
        // autoPlay is cleared on every new source; filePath is the URL built from the forum id and
        // audio name.
        this.filePath = ToolHelper.getForumImageUrl(forumId, audio);
    }

    public final void setImageUrl(String url, boolean visible) {
        avatarImage.setCorner(Float.MAX_VALUE, 1, false);
        // The avatar is reloaded only when the URL differs from the last one shown.
        if (TextUtils.isEmpty(this.imageUrl) || !this.imageUrl.equals(url)) {
            ImageHelper.displayUserAvatar(avatarImage, url);
            this.imageUrl = url;
        }
        this.playButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void stopIfPlaying() {
        if (this == playingLayout) {
            stopPlayback();
        }
    }

    public final void pauseIfPlaying() {
        if (this == playingLayout) {
            pause();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            if (playState == 0) {
                startPlay(this, this.filePath);
            } else if (playState == 2) {
                pause();
            } else if (playState == 3 && mediaPlayer != null) {
                EarpieceController.getInstance().start();
                ListenerHolder.getInstance().setListener(playbackListener);
                mediaPlayer.start();
                setPlayState(2);
                progressHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared static state so it does not keep pointing at a layout that has left
        // the window.
        if (this == playingLayout) {
            stopPlayback();
        }
    }
}
