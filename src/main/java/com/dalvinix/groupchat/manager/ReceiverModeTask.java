/*
 * Switches audio to the earpiece. The player is reset on the UI thread, and the mode is set to
 * in-call with the speakerphone off on a background thread. Playback then restarts and a toast is
 * shown.
 */
package com.dalvinix.groupchat.manager;

import android.media.AudioManager;
import android.os.AsyncTask;

import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * 听筒模式
 *
 */
final class ReceiverModeTask extends AsyncTask<Void, Void, Void>
{
  final ProximityListener listener;

  ReceiverModeTask(ProximityListener listener)
  {
    this.listener = listener;
  }


  @Override
  protected final Void doInBackground(Void[] params)
  {
    // In-call mode, with the speakerphone off.
    this.listener.controller.setAudioMode(AudioManager.MODE_IN_CALL, false);
    return null;
  }

  @Override
  protected final void onPostExecute(Void params)
  {
	   super.onPostExecute(
	    		params);
    // Unlike the speaker task, this leaves pendingSwitch as it was.
    AudioPlayer.getInstance().prepareAndPlay();
    ToastUtils.showToast("听筒模式");
    Logger.logDebug(null, "onPostExecute  听筒模式");
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    AudioPlayer.getInstance().resetPlayer();
  }
}
