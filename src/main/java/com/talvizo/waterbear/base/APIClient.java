/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient and passes each outcome to
 * the caller's Callback, which OkHttp runs on its own background thread. The tagged get, post and
 * upload add the Origin header and attach the caller's tag, which a callback reads back from
 * call.request().tag(); the two untagged get overloads send neither.
 */
package com.talvizo.waterbear.base;

import android.util.Log;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class APIClient {
    private static final String TAG = BaseService.class.getSimpleName();

    /**
     * One client serves all calls, so requests share its connection pool and dispatcher.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void get(String url, Map<String, String> params, Callback responseCallback, Object tag) {
        // only the parameter names are logged, the values contain the session id
        Log.i(TAG, "GET: " + url + " : " + params.keySet().toString());
        // HttpUrl.parse returns null for a url it cannot parse, so a bad url throws here before
        // anything is sent.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (String key : params.keySet()) {
            // Each entry is appended as an encoded query parameter, e.g. {sessionid=abc} turns
            // .../list into .../list?sessionid=abc.
            builder.addQueryParameter(key, params.get(key));
        }
        Request request = new Request.Builder().tag(tag).addHeader(BaseConfig.HttpHeaderKey.ORIGIN, BaseConfig.HTTP_ORIGIN).url(builder.build()).build();
        client.newCall(request).enqueue(responseCallback);
    }

    public static void post(String url, Map<String, String> params, Callback responseCallback, Object tag) {
        // only the parameter names are logged, the values contain the session id
        Log.i(TAG, "POST: " + url + " : " + params.keySet().toString());
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        Request request = new Request.Builder().tag(tag).addHeader(BaseConfig.HttpHeaderKey.ORIGIN, BaseConfig.HTTP_ORIGIN).url(url).post(builder.build()).build();
        client.newCall(request).enqueue(responseCallback);
    }

    public static void upload(String url, String key, String keyValue, File file, Callback responseCallback, Object tag) {
        Log.i(TAG, "upload: " + url + " : " + key);
        // The file is sent whole as a generic binary part; key names the form field and keyValue
        // becomes the part's filename.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM).addFormDataPart(key, keyValue, fileBody);
        Request request = new Request.Builder().tag(tag).url(url).addHeader(BaseConfig.HttpHeaderKey.ORIGIN, BaseConfig.HTTP_ORIGIN).post(builder.build()).build();
        client.newCall(request).enqueue(responseCallback);
    }

    public static void get(String url, Map<String, String> headers, Callback responseCallback) {
        // An empty or null map falls back to the plain get; neither branch sets a tag or the
        // Origin header.
        if (headers == null || headers.isEmpty()) {
            get(url, responseCallback);
        } else {
            Log.i(TAG, "get: " + url + " : " + headers.toString());
            Headers.Builder builder = new Headers.Builder();
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
            // headers() replaces the request's header set with exactly the entries built above.
            Request request = new Request.Builder().headers(builder.build()).url(url).build();
            client.newCall(request).enqueue(responseCallback);
        }
    }

    public static void get(String url, Callback responseCallback) {
        Log.i(TAG, "get: " + url);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(responseCallback);
    }
}
