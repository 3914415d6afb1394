// Stand-in for the android-http library's RequestManager: sends GET and POST requests through a
// Volley queue, parses the reply with Utils.parse into the given class and calls the listener on
// the main thread.
package com.android.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.dalvinix.core.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

public class RequestManager {
    private static final String BOUNDARY = "----RequestManagerBoundary7d4a6d158c9";
    private static RequestManager instance;
    private RequestQueue requestQueue;

    public interface RequestListener {
        void onRequest();

        void onSuccess(Object response, String url, int actionId, Class<?> clazz);

        void onError(String message, String url, int responseCode);
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public LoadControler get(String url, RequestListener listener, Map<String, String> headers,
            int actionId, Class<?> clazz) {
        return send(Request.Method.GET, url, null, headers, listener, actionId, clazz);
    }

    public LoadControler post(String url, RequestMap params, Map<String, String> headers,
            RequestListener listener, int actionId, Class<?> clazz) {
        return send(Request.Method.POST, url, params, headers, listener, actionId, clazz);
    }

    private LoadControler send(int method, String url, RequestMap params, Map<String, String> headers,
            RequestListener listener, int actionId, Class<?> clazz) {
        listener.onRequest();
        ParsedRequest request = new ParsedRequest(method, url, params, headers, listener, actionId, clazz);
        // No retry: a timed-out POST must not be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // API replies are not cached, so each request goes out on its own (not held behind another
        // to the same URL).
        request.setShouldCache(false);
        requestQueue.add(request);
        return new LoadControler();
    }

    private static final class ParsedRequest extends Request<Object> {
        private final RequestMap params;
        private final Map<String, String> headers;
        private final RequestListener listener;
        private final int actionId;
        private final Class<?> clazz;

        ParsedRequest(int method, final String url, RequestMap params, Map<String, String> headers,
                final RequestListener listener, int actionId, Class<?> clazz) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    String message = error.getMessage() != null ? error.getMessage() : error.toString();
                    listener.onError(message, url, code);
                }
            });
            this.params = params;
            this.headers = headers;
            this.listener = listener;
            this.actionId = actionId;
            this.clazz = clazz;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers != null ? headers : Collections.<String, String>emptyMap();
        }

        @Override
        protected Map<String, String> getParams() {
            return params != null ? params.getUrlConcurrentHashMap() : null;
        }

        private boolean isMultipart() {
            return params != null && !params.getFileConcurrentHashMap().isEmpty();
        }

        @Override
        public String getBodyContentType() {
            return isMultipart() ? "multipart/form-data; boundary=" + BOUNDARY : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            if (!isMultipart()) {
                return super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Map.Entry<String, String> entry : params.getUrlConcurrentHashMap().entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> entry : params.getFileConcurrentHashMap().entrySet()) {
                    File file = entry.getValue();
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                return out.toByteArray();
            } catch (IOException e) {
                // Volley hands this to the error listener.
                throw new UncheckedIOException(e);
            }
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success((Object) Utils.parse(body, clazz), null);
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            listener.onSuccess(response, getUrl(), actionId, clazz);
        }
    }
}
