/*
 * Downloads a URL to a local file and prepares target files. downloadFile uses Apache
 * DefaultHttpClient with 10-second connect and read timeouts, creates the target through
 * ensureFileExists, and streams the body into it. The outcome goes to the boolean result and, when
 * a Handler is given, to an empty message: what-code 6 on the failure paths, and 5 only after a
 * download with status 200. MIME_TYPES is a static table from extension to category, filled once
 * when the class loads.
 */
package com.dalvinix.groupchat.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class FileDownloader
{
    /**
     * Keys are lower-case extensions without a dot. A lookup with other letter case or a leading
     * dot finds nothing.
     */
    public static final HashMap<String, String> MIME_TYPES;

    static
    {
        MIME_TYPES = new HashMap<String, String>();
        MIME_TYPES.put("jpg", "image");
        MIME_TYPES.put("png", "image");
        MIME_TYPES.put("bmp", "image");
        MIME_TYPES.put("amr", "audio");
    }

    /**
     * 当目标文件不存在时，创建该文件并确保它的父目录都存在。
     * 
     * @param file 目标文件。
     * @return 创建成功时返回目标文件，否则返回null。
     */
    public static File ensureFileExists(File file)
    {
        try
        {
            // An existing path is returned as it is. The results of mkdirs and createNewFile are
            // not checked, so the file is returned whenever no IOException occurs. Null means
            // createNewFile threw.
            if (!file.exists())
            {
                File parent = file.getParentFile();
                if (!parent.exists())
                {
                    parent.mkdirs();
                }
                if (!file.exists())
                {
                    file.createNewFile();
                }
            }
            return file;
        }
        catch (IOException e)
        {
            Logger.logError("FileUtil", "", e);
            return null;
        }
    }

    /**
     * 下载文件到指定的路径。
     * 
     * @param uri 下载路径。
     * @param filePath 文件存储路径。
     * @param handler 接收下载结果消息，可为null。
     * @return 出现异常时返回false，否则返回true。
     */
    public static boolean downloadFile(String uri, String filePath, Handler handler)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // Both timeouts are in milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        try
        {
            HttpResponse response = httpClient.execute(new HttpGet(uri));

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                InputStream is = response.getEntity().getContent();
                File file = FileDownloader.ensureFileExists(new File(filePath));
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                while (true)
                {
                    int c = is.read(buffer);
                    if (c < 0)
                    {
                        break;
                    }
                    fos.write(buffer, 0, c);
                }
                fos.close();
                is.close();
            }
            else
            {
                if (handler != null)
                {
                    // A non-200 status sends 6 and then clears the local handler, so the success
                    // message 5 below is skipped. The method still returns true because no
                    // exception occurred.
                    handler.sendEmptyMessage(6);
                    // 清空handler，之后不再发送成功消息
                    handler = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception while connecting, reading or writing sends 6 and returns false.
            if (handler != null)
            {
                handler.sendEmptyMessage(6);
            }
            return false;
        }

        if (handler != null)
        {
            handler.sendEmptyMessage(5);
        }
        return true;
    }
}
