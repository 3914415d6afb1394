/*
 * Records a voice clip and publishes it together with a title and body text, using a frame
 * animation instead of a level view. startRecording writes an AMR file named after its start time
 * and starts the chronometer; cancelRecording stops and deletes it; stopRecording(title, content)
 * rejects recordings under three seconds and otherwise sends the path, length, title and content
 * to PublishActivity as JSON. setPublishState swaps the background and shows either the recording
 * animation or the disabled image, and setDelHintVisible toggles between the two hint texts. No
 * timer handler is used here; only the chronometer tracks time.
 */
package com.dalvinix.groupchat.view.soundview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.PublishActivity;
import com.dalvinix.groupchat.audio.VoiceRecorder;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;

import java.io.File;

public class DoubanEventRecorderStateLayout extends RelativeLayout {
    private long startTime;
    private long stopTime;
    /**
     * Whole seconds rounded up from the recorder's duration; unchanged from its earlier value if
     * no underlying recorder exists at stop.
     */
    private int recordSeconds;
    /**
     * Assigned in startRecording; deleteRecordFile needs it non-null because new File(null) throws
     * a NullPointerException.
     */
    private String recordFilePath;
    private Chronometer recorderChronometer;
    private RelativeLayout recordLayer;
    private ImageView voiceAnimImage;
    private TextView normalHintText;
    private TextView delHintText;
    /**
     * Same view as recorderChronometer, since both are found by R.id.recorder_chronometer.
     */
    private Chronometer timeChronometer;
    private RelativeLayout stateLayout;
    /**
     * Held only to be copied into the ConversationInfo in stopRecording.
     */
    private String publishTitle;
    private String publishContent;
    private ImageView disablePublishImage;
    TextView voiceShortHint;
    private VoiceRecorder recorder;

    private Context context;

    public DoubanEventRecorderStateLayout(Context context) {
        this(context, null);
    }

    public DoubanEventRecorderStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubanEventRecorderStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sound_recorder_douban_state_layout, this);

        recorderChronometer = (Chronometer) this.findViewById(R.id.recorder_chronometer);
        recordLayer = (RelativeLayout) findViewById(R.id.recordLayer);
        stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        voiceAnimImage = (ImageView) findViewById(R.id.voiceAnimLayout);
        disablePublishImage = (ImageView) findViewById(R.id.disable_publish);
        normalHintText = (TextView) this.findViewById(R.id.recorder_normal_hint_text);
        delHintText = (TextView) this.findViewById(R.id.recorder_del_hint_text);
        timeChronometer = (Chronometer) findViewById(R.id.recorder_chronometer);
        voiceShortHint = (TextView)this.findViewById(R.id.voice_short_hint);
        this.recorder = new VoiceRecorder(this.context);
    }

    /**
     * 删除录音文件
     */
    final void deleteRecordFile() {
        // Capture is stopped before the file is removed so it is not still being written.
        recorder.stopRecording();
        File file = new File(recordFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public final void showRecordLayer(boolean show) {
        recordLayer.setVisibility(show ? VISIBLE : GONE);
        voiceAnimImage.setVisibility(show ? VISIBLE : GONE);
    }

    public final boolean isVoiceShortHintShown() {
        // False whenever the hint or any ancestor is not visible, not only when the hint itself is
        // hidden.
        return voiceShortHint.isShown();
    }

    public final boolean stopRecording(String title, String content) {
        boolean published = false;
        // Title and content are stored even when the recording is rejected as too short.
        publishTitle = title;
        publishContent = content;
        hideVoiceShortHint();
        stopTime = System.currentTimeMillis();
        // E.g. starting at 10 000 ms and stopping at 12 999 gives 2 999, which is under 3 000 and
        // rejected; stopping at 13 000 would publish.
        if ((int) (stopTime - startTime) < 3000) {
            showRecordLayer(false);
            ToastUtils.showToast("录音时间太短");
            voiceShortHint.setVisibility(VISIBLE);
            // After one second DoubanEventHideRunnable runs on a Handler tied to the calling
            // thread's Looper.
            new Handler().postDelayed(new DoubanEventHideRunnable(this), 1000);
        } else {
            Logger.logDebug("TAG", "stopRecorder ");
            showRecordLayer(false);
            if (recorder.getRecorder() != null) {
                long duration = recorder.stopRecording();
                // The int cast applies before dividing, so 7 500 ms gives 7 + 1 = 8 seconds.
                recordSeconds = (int) duration / 1000 + 1;
            }
            // Field mapping for the publish screen: unreadCount is the length in seconds, name the
            // file path, remark the title and lastMessage the content.
            ConversationInfo info = new ConversationInfo();
            info.setPinned(true);
            info.setUnreadCount(recordSeconds);
            info.setName(recordFilePath);
            info.setRemark(publishTitle);
            info.setLastMessage(publishContent);
            Bundle bundle = new Bundle();
            bundle.putString("publishProperty", Utils.json(info));
            SysApplication.startActivityAttachAnim(context, PublishActivity.class, false, bundle, null);
            published = true;
        }
        // True only when PublishActivity was started.
        return published;
    }

    public final void hideVoiceShortHint() {
        voiceShortHint.setVisibility(GONE);
    }

    public final void setPublishState(boolean enabled) {
        voiceAnimImage.setVisibility(VISIBLE);
        if (!enabled) {
            // Disabled mode shows the disabled background and image, hides the animation and
            // timer, and replaces the normal hint with a fixed message.
            stateLayout.setBackgroundResource(R.drawable.ic_event_disable);
            voiceAnimImage.setVisibility(GONE);
            disablePublishImage.setVisibility(VISIBLE);
            timeChronometer.setVisibility(GONE);
            normalHintText.setText("发布权限已经用完啦");
            delHintText.setVisibility(GONE);
        } else {
            // Restores the normal hint text that the disabled branch overwrote.
            normalHintText.setText("上滑取消");
            stateLayout.setBackgroundResource(R.drawable.ic_event_enable);
            voiceAnimImage.setVisibility(VISIBLE);
            disablePublishImage.setVisibility(GONE);
            // A fresh AnimationDrawable is loaded on each enable and started at once as the image
            // background.
            AnimationDrawable anim = (AnimationDrawable)context.getResources().getDrawable(R.drawable.douban_event_recordering_anim);
            voiceAnimImage.setBackgroundDrawable(anim);
            anim.start();
            recorderChronometer.setVisibility(VISIBLE);
            timeChronometer.setVisibility(VISIBLE);
            delHintText.setVisibility(GONE);
        }
    }

    public final void startRecording() {
        startTime = System.currentTimeMillis();
        recordFilePath = StoragePaths.voiceCacheDir + startTime + ".amr";
        recorder.startRecording(recordFilePath);
        // The base is set one second back so the display starts at 00:01.
        timeChronometer.setBase(SystemClock.elapsedRealtime() - 1000);
        timeChronometer.start();
    }

    public final void setDelHintVisible(boolean visible) {
        // Leaves exactly one of the two hints visible.
        if (visible) {
            delHintText.setVisibility(VISIBLE);
            normalHintText.setVisibility(GONE);
        } else {
            delHintText.setVisibility(GONE);
            normalHintText.setVisibility(VISIBLE);
        }
    }

    public final void cancelRecording() {
        // Unlike stopRecording, nothing is published; the partial file is removed and the short
        // hint hidden.
        deleteRecordFile();
        voiceShortHint.setVisibility(GONE);
    }
}
