/*
 * Runs on a background thread started by AudioPlayer.play() and downloads a remote clip into its
 * cache file. It hands over the player's handler, whose PlaybackHandler treats message 5 as ready
 * and 6 as failed.
 */
package com.dalvinix.groupchat.audio;

import com.dalvinix.groupchat.util.FileDownloader;

import java.io.File;

final class DownloadTask implements Runnable {
    final AudioPlayer player;
    private final String url;
    private final File file;

    DownloadTask(AudioPlayer player, String url, File file) {
        this.player = player;
        this.url = url;
        this.file = file;
    }

    @Override
    public final void run() {
        FileDownloader.downloadFile(this.url, this.file.getAbsolutePath(), this.player.handler);
    }
}
