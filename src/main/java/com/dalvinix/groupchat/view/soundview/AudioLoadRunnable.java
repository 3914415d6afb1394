/*
 * Wraps one FileDownloader.downloadFile call so an audio download can run on another thread,
 * saving to the file's absolute path and passing the PlayerStateHandler along as its callback.
 */
package com.dalvinix.groupchat.view.soundview;

import com.dalvinix.groupchat.util.FileDownloader;

import java.io.File;

final class AudioLoadRunnable implements Runnable {
    private final String url;
    private final File file;
    private final PlayerStateHandler callback;

    AudioLoadRunnable(String url, File file, PlayerStateHandler callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FileDownloader.downloadFile(url, file.getAbsolutePath(),
                callback);
    }
}
