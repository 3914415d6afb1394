/*
 * Shows a group avatar that doubles as a voice player, and every instance shares one static
 * MediaPlayer, playing view and file path, so only one clip plays at a time. A click moves the
 * view through idle, downloading, playing and paused: a missing cache file is fetched on a
 * background thread, otherwise startPlayback prepares and starts the player. setState repaints
 * only the current playing view, so playingView must be set before it runs, and stopPlayback
 * resets the player and clears the shared fields. The handler ticks the countdown, and the
 * interrupt and completion listeners pause or stop through the same static methods.
 */
package com.dalvinix.groupchat.view.avatar;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.manager.EarpieceController;
import com.dalvinix.groupchat.manager.ListenerHolder;
import com.dalvinix.groupchat.manager.Releasable;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.StoragePaths;

import java.io.File;

public class GroupHeadView extends RelativeLayout implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener {
    private View.OnClickListener externalClickListener;
    private ShapeImageView contentImage;
    private View playButton;
    private ProgressBar progressBar;
    TextView timeView;
    private Forum forum;
    Context context;
    /**
     * Written only through setState, and only while this is the playing view; onClick branches on
     * it.
     */
    int state = 0;
    /**
     * Set once updateSize has sized the controls from a real width.
     */
    private boolean sizeApplied;
    private boolean hasAudio;
    /**
     * Shared playback fields: the local clip path, the single player created lazily in
     * startPlayback, and the view whose controls reflect it.
     */
    static String currentFilePath;
    static MediaPlayer player;
    static GroupHeadView playingView;

    static Handler handler = new GroupHeadHandler();
    /**
     * Registered with ListenerHolder while audio plays and cleared on pause or stop; its release
     * pauses playback.
     */
    private static Releasable playbackListener = new PlaybackInterruptListener();

    public GroupHeadView(Context context) {
        this(context, null);
    }

    public GroupHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.group_head_layout, this);
        this.playButton = findViewById(R.id.play);
        this.timeView = (TextView) findViewById(R.id.time);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.contentImage = (ShapeImageView) findViewById(R.id.content);
        this.contentImage.setCorner(5.0f, 0, true);
        // Both listeners call updateSize until the view has a width, and are then removed.
        getViewTreeObserver().addOnPreDrawListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOnClickListener(this);
    }

    /**
     * Acts only while audio is actually playing; the earpiece and interrupt listener are released
     * before pausing, and the position is kept so a later click can resume.
     */
    public static void pausePlayback() {
        if (player != null && player.isPlaying()) {
            EarpieceController.getInstance().stop();
            ListenerHolder.getInstance().clearListener(playbackListener);
            player.pause();
            setState(3);
        }
    }

    // 0 idle, 1 downloading, 2 playing, 3 paused
    static void setState(int state) {
        // Does nothing when no view is playing; states 2 and 3 show the same controls, and only
        // the stored state differs.
        GroupHeadView view = playingView;
        if (view != null) {
            view.state = state;
            if (state == 0) {
                playingView.playButton.setVisibility(View.VISIBLE);
                playingView.timeView.setVisibility(View.INVISIBLE);
                playingView.progressBar.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                playingView.playButton.setVisibility(View.INVISIBLE);
                playingView.timeView.setVisibility(View.INVISIBLE);
                playingView.progressBar.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                playingView.playButton.setVisibility(View.INVISIBLE);
                playingView.timeView.setVisibility(View.VISIBLE);
                playingView.progressBar.setVisibility(View.INVISIBLE);
            } else if (state == 3) {
                playingView.playButton.setVisibility(View.INVISIBLE);
                playingView.timeView.setVisibility(View.VISIBLE);
                playingView.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void stopPlayback() {
        if (player != null) {
            // Cancels pending countdown ticks so none reposts after playback ends.
            handler.removeMessages(1);
            EarpieceController.getInstance().stop();
            ListenerHolder.getInstance().clearListener(playbackListener);
            player.stop();
            // reset returns the player to its idle state so startPlayback can set a new data
            // source.
            player.reset();
        }
        // setState runs before playingView is cleared so the old view gets its play button back.
        setState(0);
        playingView = null;
        currentFilePath = null;
    }

    private void updateSize() {
        // Layout can report zero width at first, so sizing waits for a real width; a 120 px width
        // makes the play button 60 px square and the progress bar 40 px.
        if (getWidth() > 0) {
            sizeApplied = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.playButton.getLayoutParams();
            params.width = getWidth() / 2;
            params.height = getWidth() / 2;
            this.playButton.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
            params.width = getWidth() / 3;
            params.height = getWidth() / 3;
            this.progressBar.setLayoutParams(params);
            getViewTreeObserver().removeOnPreDrawListener(this);
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    static void startPlayback() {
        // The player is created once and reused; stopPlayback resets it between clips.
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // An exception from the data source or prepare is printed and the remaining steps are
            // skipped.
            player.setDataSource(currentFilePath);
            player.prepare();
            EarpieceController.getInstance().start();
            ListenerHolder.getInstance().setListener(playbackListener);
            player.start();
            setState(2);
            // Starts the 50 ms countdown loop handled by GroupHeadHandler.
            handler.sendEmptyMessageDelayed(1, 50);
            player.setOnCompletionListener(new PlaybackCompletionListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setClickListener(View.OnClickListener l) {
        this.externalClickListener = l;
    }

    /**
     * The audio controls are hidden when there is no audio; otherwise a view that is not playing
     * shows its play button, and the playing view's controls are left to setState.
     */
    public final void setForum(Forum forum) {
        this.forum = forum;
        ImageHelper.displayImage(this.contentImage, ToolHelper.getGroupAvatarUrl(this.forum.getId(),
                this.forum.getMtime()));
        if (this.sizeApplied) {
            ImageHelper.displayImage(this.contentImage, ToolHelper.getGroupAvatarUrl(this.forum.getId(),
                    this.forum.getMtime()));
        }
        // hasAudio follows ToolHelper.isZeroOrEmpty on the forum title; when it is false, a click
        // only stops any playback.
        this.hasAudio = ToolHelper.isZeroOrEmpty(this.forum.getTitle());
        if (!this.hasAudio) {
            this.playButton.setVisibility(View.INVISIBLE);
            this.timeView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
        } else if (this != playingView) {
            this.playButton.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        if (v == this) {
            if (this.hasAudio) {
                // From idle, earlier playback is stopped first because stopPlayback clears
                // playingView and currentFilePath, which are then set for this view.
                if (this.state == 0) {
                    String url = ToolHelper.getForumImageUrl(this.forum.getId(), this.forum.getSpeech());
                    stopPlayback();
                    playingView = this;
                    // map the remote URL to the local cache file
                    currentFilePath = url.replace("http://static.example/chatfiles/forums/", StoragePaths.voiceCacheDir);
                    File file = new File(currentFilePath);
                    if (!file.exists()) {
                        setState(1);
                        // The download runs off the main thread, and DownloadResultHandler
                        // receives the result along with this clip's path.
                        new Thread(new FileDownloadTask(url, file, new DownloadResultHandler(currentFilePath))).start();
                    } else {
                        startPlayback();
                    }
                } else if (this.state == 2) {
                    pausePlayback();
                } else if (this.state == 3) {
                    // Resuming from pause repeats startPlayback's start steps without preparing
                    // the player again.
                    if (player != null) {
                        EarpieceController.getInstance().start();
                        ListenerHolder.getInstance().setListener(playbackListener);
                        player.start();
                        setState(2);
                        handler.sendEmptyMessageDelayed(1, 50);
                    }
                }
            } else {
                stopPlayback();
            }
            // The external listener is told of every click, after the playback handling.
            if (this.externalClickListener != null) {
                this.externalClickListener.onClick(v);
            }
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the playing view stops the shared player when it leaves the window.
        if (this == playingView) {
            stopPlayback();
        }
    }

    public void onGlobalLayout() {
        updateSize();
    }

    public boolean onPreDraw() {
        updateSize();
        return true;
    }
}
