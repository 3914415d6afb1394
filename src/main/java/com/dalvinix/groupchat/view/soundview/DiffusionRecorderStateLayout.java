/*
 * Shows the voice-recording panel: it colours the hint text, records an AMR file named after its
 * start time, and drives a chronometer and a level animation while recording. startRecording
 * begins capture and queues timer messages; then either cancelRecording discards the file or
 * stopRecording ends it. On stop, recordings under three seconds are rejected with a
 * short-recording hint, while longer ones are packed into a ConversationInfo, serialized to JSON
 * and handed to PublishActivity. setPublishState, setDelHintVisible and showRecordLayer switch
 * which of the inflated child views are visible.
 */
package com.dalvinix.groupchat.view.soundview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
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
import com.dalvinix.groupchat.view.diffusion.DiffusionAnimLayout;

import java.io.File;

public class DiffusionRecorderStateLayout extends RelativeLayout {
    /**
     * Wall-clock millis taken in startRecording; it is both the file name stem and the base for
     * the three-second minimum check in stopRecording.
     */
    private long startTime;
    private long stopTime;
    /**
     * Whole seconds rounded up from the recorder's reported duration; keeps its previous value (0
     * initially) if no underlying recorder exists at stop time.
     */
    private int recordSeconds;
    /**
     * Set by startRecording; deleteRecordFile needs it non-null, since new File(null) throws a
     * NullPointerException.
     */
    private String recordFilePath;
    /**
     * Looked up by the same id as timeChronometer, so both fields refer to one view.
     */
    private Chronometer recorderChronometer;
    private RelativeLayout recordLayer;
    private DiffusionAnimLayout voiceAnimLayout;
    private TextView normalHintText;
    private TextView delHintText;
    private TextView titleHintText;
    private Chronometer timeChronometer;
    TextView voiceShortHint;
    private SpannableStringBuilder hintText;
    VoiceRecorder recorder;

    private Context context;

    public DiffusionRecorderStateLayout(Context context) {
        this(context, null);
    }

    public DiffusionRecorderStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiffusionRecorderStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sound_recorder_diffusion_state_layout, this);

        recorderChronometer = (Chronometer) this.findViewById(R.id.recorder_chronometer);
        recordLayer = (RelativeLayout) findViewById(R.id.recordLayer);
        voiceAnimLayout = (DiffusionAnimLayout) findViewById(R.id.voiceAnimLayout);
        normalHintText = (TextView) this.findViewById(R.id.recorder_normal_hint_text);
        delHintText = (TextView) this.findViewById(R.id.recorder_del_hint_text);
        titleHintText = (TextView) this.findViewById(R.id.record_title_hint);
        timeChronometer = (Chronometer) findViewById(R.id.recorder_chronometer);
        voiceShortHint = (TextView)this.findViewById(R.id.voice_short_hint);
        // Builds the two-colour hint from the layout's own text; the text must have at least two
        // characters or the span offsets go negative and setSpan throws.
        hintText = new SpannableStringBuilder(normalHintText.getText().toString());
        ForegroundColorSpan tailSpan = new ForegroundColorSpan(getResources().getColor(R.color.recoder_del_hint_text_color));
        ForegroundColorSpan headSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_b2));
        // The last two characters get the delete-hint colour and the rest the other colour; e.g. a
        // 6-character hint is split into 0..4 and 4..6.
        hintText.setSpan(tailSpan, hintText.length() - 2, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setSpan(headSpan, 0, hintText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        normalHintText.setText(hintText);
        this.recorder = new VoiceRecorder(this.context);
    }

    /**
     * 删除录音文件
     */
    final void deleteRecordFile() {
        // Capture is stopped first so the file is no longer being written when it is removed.
        recorder.stopRecording();
        File file = new File(recordFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Passes the caller's amplitude straight to the animation view without scaling or clamping.
     */
    public final void setVoiceAmplitude(int voiceValue) {
        this.voiceAnimLayout.setLevel(voiceValue);
    }

    public final void showRecordLayer(boolean show) {
        recordLayer.setVisibility(show ? VISIBLE : GONE);
        voiceAnimLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * isShown is true only when the hint and every ancestor are visible, so a hidden parent also
     * makes this false.
     */
    public final boolean isVoiceShortHintShown() {
        return voiceShortHint.isShown();
    }

    public final void hideVoiceShortHint() {
        voiceShortHint.setVisibility(GONE);
    }

    /**
     * Disabled mode hides the timer and both hints and shows the disabled title; enabled mode
     * shows the timer and the normal hint, with the delete hint hidden until
     * setDelHintVisible(true).
     */
    public final void setPublishState(boolean enabled) {
        voiceAnimLayout.setVisibility(VISIBLE);
        if (!enabled) {
            voiceAnimLayout.disable();
            timeChronometer.setVisibility(GONE);
            normalHintText.setVisibility(GONE);
            delHintText.setVisibility(GONE);
            titleHintText.setText(context.getString(R.string.publish_forum_disable));
        } else {
            voiceAnimLayout.enable();
            titleHintText.setText(context.getString(R.string.publish_forum_enable));
            recorderChronometer.setVisibility(VISIBLE);
            timeChronometer.setVisibility(VISIBLE);
            delHintText.setVisibility(GONE);
            normalHintText.setVisibility(VISIBLE);
        }
    }

    /**
     * Exactly one of the two hints is visible after this call.
     */
    public final void setDelHintVisible(boolean visible) {
        if (visible) {
            delHintText.setVisibility(VISIBLE);
            normalHintText.setVisibility(GONE);
        } else {
            delHintText.setVisibility(GONE);
            normalHintText.setVisibility(VISIBLE);
        }
    }

    public final boolean isRecordLayerVisible() {
        return recordLayer.getVisibility() == VISIBLE;
    }

    public final void startRecording() {
        startTime = System.currentTimeMillis();
        // The path depends only on startTime, so two recordings started in the same millisecond
        // would share a file.
        recordFilePath = StoragePaths.voiceCacheDir + startTime + ".amr";
        recorder.startRecording(recordFilePath);
        // Queues TIMEHANDLER on timerHandler; cancelRecording and stopRecording both remove
        // pending ones so none stay queued after recording ends.
        this.timerHandler.sendEmptyMessage(TIMEHANDLER);
        // The base is set one second in the past so the display starts at 00:01 rather than 00:00.
        timeChronometer.setBase(SystemClock.elapsedRealtime() - 1000);
        timeChronometer.start();
    }

    public final void cancelRecording() {
        this.timerHandler.removeMessages(TIMEHANDLER);
        deleteRecordFile();
        voiceShortHint.setVisibility(GONE);
    }

    public final boolean stopRecording() {
        boolean published = false;
        this.timerHandler.removeMessages(TIMEHANDLER);
        hideVoiceShortHint();
        stopTime = System.currentTimeMillis();
        // Elapsed time is wall-clock millis from startTime; e.g. start at 10 000 and stop at 12
        // 500 gives 2 500, under 3 000, so the recording is rejected.
        if ((int) (stopTime - startTime) < 3000) {
            showRecordLayer(false);
            ToastUtils.showToast("录音时间太短");
            voiceShortHint.setVisibility(VISIBLE);
            // After one second DiffusionRecorderHideRunnable runs on a Handler bound to the
            // calling thread's Looper.
            new Handler().postDelayed(new DiffusionRecorderHideRunnable(this), 1000);
        } else {
            Logger.logDebug("TAG", "stopRecorder ");
            showRecordLayer(false);
            if (recorder.getRecorder() != null) {
                long duration = recorder.stopRecording();
                // The cast binds to duration before the division, so 4 200 ms becomes 4 + 1 = 5
                // seconds, and an exact 3 000 ms gives 4.
                recordSeconds = (int) duration / 1000 + 1;
            }
            // The publish screen reads these fields: unreadCount carries the length in seconds and
            // name carries the file path.
            ConversationInfo info = new ConversationInfo();
            info.setMuted(false);
            info.setPinned(true);
            info.setUnreadCount(recordSeconds);
            info.setName(recordFilePath);
            Bundle bundle = new Bundle();
            bundle.putString("publishProperty", Utils.json(info));
            SysApplication.startActivityAttachAnim(context, PublishActivity.class, false, bundle, null);
            published = true;
        }
        // True only when the publish screen was started; false for too-short recordings.
        return published;
    }

    /**
     * Message what-code shared by startRecording, cancelRecording and stopRecording.
     */
    static final int TIMEHANDLER = 0;

    Handler timerHandler = new DiffusionRecorderHandler(this);
}
