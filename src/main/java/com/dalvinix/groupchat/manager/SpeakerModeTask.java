/*
 * Switches audio to the speaker in the same three steps as the earpiece task: reset the player,
 * set normal mode with the speakerphone on in the background, then restart playback.
 */
package com.dalvinix.groupchat.manager;

import android.media.AudioManager;
import android.os.AsyncTask;

import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * 外放模式
 *
 */
final class SpeakerModeTask extends AsyncTask<Void, Void, Void>
{
  final ProximityListener listener;

  SpeakerModeTask(ProximityListener listener)
  {
    this.listener = listener;
  }


  @Override
  protected final Void doInBackground(Void[] params)
  {
    // Normal mode, with the speakerphone on.
    this.listener.controller.setAudioMode(AudioManager.MODE_NORMAL, true);
    return null;
  }

  @Override
  protected final void onPostExecute(Void params)
  {
    super.onPostExecute(
    		params);
    Logger.logDebug(null, "onPostExecute  外放模式 ");
    AudioPlayer.getInstance().prepareAndPlay();
    // The first switch after start() runs with pendingSwitch still true, so it shows no toast.
    // Clearing the flag afterwards means later switches happen only when the reading changes.
    if (!this.listener.controller.pendingSwitch)
    {
      ToastUtils.showToast("外放模式");
    }
    this.listener.controller.pendingSwitch = false;
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    AudioPlayer.getInstance().resetPlayer();
  }
}
