/*
 * Performs HTTP GET requests whose parameters are encoded as path segments instead of a ?key=value
 * query. httpGet builds the segments with buildQueryString, appends them to the address and hands
 * a commons-httpclient GetMethod to executeRequest. executeRequest adds a User-Agent built from
 * SysApplication's version and the device build, runs the request and URL-decodes a 200 body.
 * Nothing is thrown to the caller: a non-200 status or a request failure yields an empty string,
 * and an exception in httpGet itself yields the error JSON text from Utils.
 */
package com.dalvinix.groupchat.util;

import android.os.Build;

import com.android.http.RequestMap;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.SysApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public final class HttpUtils
{
    @SuppressWarnings("rawtypes")
    public static String buildQueryString(RequestMap params)
    {
        StringBuffer result = new StringBuffer();
        if (params != null)
        {
            Iterator iterator = params.getUrlConcurrentHashMap().keySet().iterator();
            while (iterator.hasNext())
            {
                String key = (String)iterator.next();
                result.append(key);
                result.append('/');
                result.append(urlEncode(String.valueOf(params.get(key))));
                result.append('/');
            }
        }
        Logger.logError("http", "formatQuery " + result);
        // Drops the trailing '/'. With no parameters the length is 0 and endIndex is -1, so the
        // clamp returns an empty string.
        int endIndex = result.length() - 1;
        return result.substring(0, endIndex > 0 ? endIndex : 0);
    }

    /**
     * Form-style UTF-8 encoding, where a space becomes '+'. Any exception yields an empty segment.
     */
    private static String urlEncode(String text)
    {
        String result = "";
        try
        {
            result = URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // never happen
        }
        catch (Exception e)
        {
            // ignore
        }
        return result;
    }

    public static String httpGet(String address, RequestMap params)
    {
        String responseText = "";
        try
        {
            String queryString = buildQueryString(params);
            // The segments are appended as they are, so the address must already end where the
            // first key belongs.
            address = address + queryString;
            Logger.logError("Http", "get " + address);

            GetMethod method = new GetMethod(address);
            responseText = executeRequest(method);

        }
        catch (Exception e)
        {
            responseText = Utils.json(Utils.error("服务器端错误,请稍后重试"));
            e.printStackTrace();
        }
        return responseText;
    }

    private static String executeRequest(HttpMethod method)
    {
        String responseText = "";
        // Gives, for example, "versionName/versionCode;Linux; Android <release>; <manufacturer>
        // Build/<id>".
        method.setRequestHeader("User-Agent", String.format("%s/%s;Linux; Android %s; %s Build/%s",
                SysApplication.getInstance().getVersionName(), SysApplication.getInstance().getVersionCode(),
                Build.VERSION.RELEASE, android.os.Build.MANUFACTURER, Build.ID));
        try
        {
            HttpClient ihttpClient = new HttpClient();
            int status = ihttpClient.executeMethod(method);
            if (status == HttpStatus.SC_OK)
            {
                // Decodes the whole body, so a '+' in it becomes a space and %xx sequences are
                // expanded. Any other status leaves the empty string.
                responseText = urlDecode(method.getResponseBodyAsString());
            }
            Logger.logError("Http", "result " + responseText);
        }
        catch (Exception e)
        {
            Utils.print(e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Runs on both success and failure, so the connection is released even when
            // executeMethod throws.
            method.releaseConnection();
        }
        return responseText;
    }

    private static String urlDecode(String text)
    {
        try
        {
            // If decoding fails, the exception is printed and the body is returned as received.
            text = URLDecoder.decode(text, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return text;
    }
}
