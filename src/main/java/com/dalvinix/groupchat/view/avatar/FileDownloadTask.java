/*
 * Carries a URL, a target file and a callback so a background thread can hand them to
 * FileDownloader; the absolute path is taken only when run starts.
 */
package com.dalvinix.groupchat.view.avatar;

import com.dalvinix.groupchat.util.FileDownloader;

import java.io.File;

final class FileDownloadTask implements Runnable {
    private final String url;
    private final File file;
    private final DownloadResultHandler callback;

    FileDownloadTask(String url, File file, DownloadResultHandler callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public final void run() {
        FileDownloader.downloadFile(this.url, this.file.getAbsolutePath(), this.callback);
    }
}
