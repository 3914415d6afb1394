/*
 * When executed, runs LabelProvider.getLabel on AsyncTask's background thread. The execute
 * arguments are ignored and every UI-thread callback is empty, so the returned value is dropped
 * and only what getLabel does itself remains.
 */
package com.dalvinix.groupchat.util;

import android.os.AsyncTask;

public final class HttpAsyncTask extends AsyncTask<Object, Object, Object>
{
    private LabelProvider worker;

    private boolean paused;

    public HttpAsyncTask(LabelProvider worker)
    {
        this.worker = worker;
    }

    protected Object doInBackground(Object... params)
    {
        return worker.getLabel();
    }

    protected void onCancelled()
    {
    }

    protected void onPostExecute(Object result)
    {
    }

    protected void onPreExecute()
    {
    }

    protected void onProgressUpdate(Object... values)
    {
    }
}
