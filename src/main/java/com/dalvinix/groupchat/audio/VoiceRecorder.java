/*
 * Records microphone audio to an AMR narrow-band file and reports its length and loudness.
 * startRecording() needs mounted external storage and granted audio focus; it replaces any earlier
 * recorder and notes the start time. stopRecording() returns the elapsed milliseconds, frees the
 * recorder and gives up focus on every call. getAmplitude() scales the loudest recent sample to a
 * level from 0 to 9 for display.
 */
package com.dalvinix.groupchat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 */
public class VoiceRecorder {
    private static final String TAG = VoiceRecorder.class.getSimpleName();
    private int silenceThreshold = 600;
    private MediaRecorder recorder = null;
    private double amplitude = 0;
    private int amplitudeOffset;
    private long startTime;
    private AudioManager audioManager;

    public VoiceRecorder(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        amplitudeOffset = context.getResources().getDimensionPixelOffset(R.dimen.voice_amplitude_adjust_value);
    }

    /**
     * Null before the first successful start, after stopRecording() and after a failed start.
     */
    public final MediaRecorder getRecorder() {
        return recorder;
    }

    public final void startRecording(String path) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            // Missing parent folders are created so that setOutputFile() can write to the path.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Recording starts only when the focus request is granted; otherwise nothing changes.
            if (this.audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // An earlier recorder still held, for example when start is called twice without a
                // stop, is released before the new one takes the microphone.
                if (this.recorder != null) {
                    try {
                        this.recorder.release();
                        this.recorder = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.recorder = new MediaRecorder();
                // The calls follow MediaRecorder's required order: source, format, encoder, output
                // file, prepare, then start.
                try {
                    this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    this.recorder.setOutputFile(path);
                    this.recorder.prepare();
                    this.recorder.start();
                    this.startTime = SystemClock.elapsedRealtime();
                    this.amplitude = 0.0d;
                } catch (IllegalStateException e) {
                    Logger.logDebug(TAG, e.getMessage());
                    recorder.release();
                    recorder = null;
                } catch (IOException e) {
                    Logger.logDebug(TAG, e.getMessage());
                    recorder.release();
                    recorder = null;
                } catch (RuntimeException e) {
                    Logger.logDebug(TAG, e.getMessage());
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    public final long stopRecording() {
        long duration = 0;
        // Without a recorder, for example after a failed start, the length stays 0; focus is still
        // abandoned below.
        if (this.recorder != null) {
            // The length is measured on the elapsed-realtime clock: started at 10000 and stopped
            // at 13500 gives 3500 ms.
            duration = SystemClock.elapsedRealtime() - this.startTime;
            this.startTime = 0;
            try {
                this.recorder.stop();
                this.startTime = SystemClock.elapsedRealtime();
                this.recorder.release();
                this.recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                // A stop that fails, as on a very short take, still frees the microphone.
                this.recorder.release();
                this.recorder = null;
            }
        }
        // Runs whether or not a recording started, pairing with the focus request in
        // startRecording().
        audioManager.abandonAudioFocus(null);
        return duration;
    }

    public final int getAmplitude() {
        // getMaxAmplitude() gives the peak since the previous call, from 0 to 32767; multiplying
        // by 10 and dividing by 32768 with integer division maps it to 0 to 9, so 16384 gives 5.
        return this.recorder == null ? 0 : (this.recorder.getMaxAmplitude() * 10) / 32768;
    }
}
