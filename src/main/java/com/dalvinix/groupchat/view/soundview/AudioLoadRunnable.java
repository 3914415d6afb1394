package com.dalvinix.groupchat.view.soundview;

import com.dalvinix.groupchat.util.FileDownloader;

import java.io.File;

final class AudioLoadRunnable implements Runnable {
    private final String path;
    private final File file;
    private final PlayerStateHandler callback;

    AudioLoadRunnable(String path, File file, PlayerStateHandler callback) {
        this.path = path;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FileDownloader.downloadFile(path, file.getAbsolutePath(),
                callback);
    }
}
