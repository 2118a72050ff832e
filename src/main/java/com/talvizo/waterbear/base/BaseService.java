/*
 * Base for request objects: each instance targets one URL, collects parameters, adds the session
 * and peer ids, sends the call through APIClient and turns the reply into a ResponseResult passed
 * to the subclass's onSuccessHandle. A call that needs a session while none is held never reaches
 * the network and by default sends UNLOGGED to the optional Handler instead. Transport failures,
 * unparsable replies and errors while building the request all end in the same failed result, so
 * onSuccessHandle sees every outcome. Network replies arrive on OkHttp's thread; handleMessage is
 * how results can reach the Handler's thread.
 */
package com.talvizo.waterbear.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseService {
    private static final String TAG = BaseService.class.getSimpleName();
    /**
     * Shared by all instances: maps the MD5 of each full URL to a request id, so every service for
     * the same URL reports the same id.
     */
    private static final Map<String, Integer> requestConfig = new HashMap<String, Integer>();
    /**
     * Ids are pre-incremented, so the first URL seen gets 1001 and the next distinct one 1002.
     */
    private static int requestIdCounter = 1000;

    private Context context = null;
    private Handler handler = null;
    private String requestUrl = null;
    private String requestUrlMD5 = null;
    /**
     * Kept for the life of the instance: parameters from earlier calls stay, and adding the same
     * key overwrites its value.
     */
    private Map<String, String> requestParams = null;
    private Callback mResponseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A transport failure becomes a result with no JSON, which ResponseResult marks
            // UNCONNECT_SERVER.
            Log.e(TAG, "onFailure:"+call.request().url(), e);
            ResponseResult result = new ResponseResult(null, call.request().tag());
            onSuccessHandle(result);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The reply is judged by its body alone, whatever the HTTP status; the body is read
            // fully into memory.
            String result = response.body().string();

            Log.i(TAG, result);
            JSONObject json = null;
            try {
                json = JSONObject.parseObject(result);
            } catch (JSONException e) {
                // A body that isn't a JSON object (an error page) is answered as a failed call.
            }
            ResponseResult resResult = new ResponseResult(json, call.request().tag());
            onSuccessHandle(resResult);
        }
    };
    private Map<String, Integer> cacheRequestMap = null;

    public BaseService(Context context, String url, Handler h) {
        this.context = context;
        if (url.startsWith("http")) {
            this.requestUrl = url;
        } else {
            this.requestUrl = BaseConfig.API_BASE_URL + url;
        }
        this.requestUrlMD5 = StringUtils.md5(this.requestUrl);
        this.handler = h;
        this.requestParams = new HashMap<>();
        this.cacheRequestMap = new HashMap<>();
        // Must follow the assignment of requestUrlMD5, since the id is keyed on it.
        initConfig();
    }

    public BaseService(Context context, String url) {
        this(context, url, null);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void onNotLoggedHandle(Object tag) {
        handleMessage(BaseConfig.MsgWhat.UNLOGGED, null);
    }

    private synchronized void initConfig() {
        if (!requestConfig.containsKey(requestUrlMD5)) {
            // Only a URL not yet seen gets a new id; a second service for the same URL reuses the
            // stored one.
            int id = ++requestIdCounter;
            requestConfig.put(requestUrlMD5, id);
        }
    }

    public void addCacheRequest(String url) {
        cacheRequestMap.put(url, 1);
    }

    public void delCacheRequest(String url) {
        cacheRequestMap.remove(url);
    }

    public boolean checkCacheRequest(String url) {
        return cacheRequestMap.containsKey(url);
    }

    public BaseService addParam(String key, Object val) {
        if (key != null) {
            // A null value is sent as an empty string while a null key is ignored; addParams
            // instead skips null values.
            if (val == null) {
                val = "";
            }
            requestParams.put(key, String.valueOf(val));
        }
        return this;
    }

    public BaseService addParams(Map<String, Object> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                Object val = params.get(key);
                if (val != null) {
                    requestParams.put(key, String.valueOf(val));
                }
            }
        }
        return this;
    }

    public void handleMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            // arg1 carries the URL's request id so one Handler shared by several services can tell
            // replies apart. Without a Handler the message is dropped.
            msg.arg1 = getRequestId();
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    public int getRequestId() {
        // Unboxes the id stored by initConfig, which the constructor always runs first.
        return requestConfig.get(requestUrlMD5);
    }

    public Context getContext() {
        return this.context;
    }

    public abstract void onSuccessHandle(ResponseResult result);

    /**
     * Overriding this to return false lets a call go out without a held session.
     */
    public boolean requireSession() {
        return true;
    }

    public void get() {
        get(null);
    }

    public void get(Object tag) {
        if (requireSession() && !BaseApplication.instance().isAuthorized()) {
            onNotLoggedHandle(tag);
            return;
        }
        // Written on every call, so a session id obtained after the service was created is still
        // sent.
        requestParams.put(BaseConfig.DataKey.SESSIONID, BaseApplication.instance().getSessionid());
        requestParams.put(BaseConfig.DataKey.PEERID, BaseApplication.instance().getPeerid());
        try {
            APIClient.get(requestUrl, requestParams, mResponseCallback, tag);
        } catch (Exception e) {
            // An error while building or queuing the request is answered here on the caller's
            // thread, unlike network replies.
            onSuccessHandle(new ResponseResult(null, tag));
        }
    }

    public void post() {
        post(null);
    }

    public void post(Object tag) {
        if (requireSession() && !BaseApplication.instance().isAuthorized()) {
            onNotLoggedHandle(tag);
            return;
        }
        requestParams.put(BaseConfig.DataKey.SESSIONID, BaseApplication.instance().getSessionid());
        requestParams.put(BaseConfig.DataKey.PEERID, BaseApplication.instance().getPeerid());
        try {
            APIClient.post(requestUrl, requestParams, mResponseCallback, tag);
        } catch (Exception e) {
            onSuccessHandle(new ResponseResult(null, tag));
        }
    }

    public void upload(String tag, String keyValue, File file) {
        if (requireSession() && !BaseApplication.instance().isAuthorized()) {
            onNotLoggedHandle(tag);
            return;
        }
        requestParams.put(BaseConfig.DataKey.SESSIONID, BaseApplication.instance().getSessionid());
        requestParams.put(BaseConfig.DataKey.PEERID, BaseApplication.instance().getPeerid());
        try {
            // The file goes as the multipart field "image" with keyValue as its filename.
            APIClient.upload(requestUrl, "image", keyValue, file, mResponseCallback, tag);
        } catch (Exception e) {
            onSuccessHandle(new ResponseResult(null, tag));
        }

    }

    public class ResponseResult {
        public static final String KEY_ERRCODE = "errcode";
        public static final String KEY_ERRINFO = "errinfo";
        public static final String KEY_DATATYPE = "datatype";
        public static final String KEY_DATA = "data";
        public static final String DATATYPE_OBJECT = "json";
        public static final String DATATYPE_ARRAY = "array";
        private int errcode = BaseConfig.ErrorCode.NOK;
        private String errinfo = null;
        private String datatype = null;
        private Object data = null;
        private Object tag = null;

        /**
         * A reply missing any of errcode, errinfo or data keeps errcode NOK and null errinfo and
         * data; a null reply becomes UNCONNECT_SERVER with errinfo "REQUEST_FAILED".
         */
        public ResponseResult(JSONObject res, Object tag) {
            if (res != null) {
                if (res.containsKey(KEY_ERRCODE)
                        && res.containsKey(KEY_ERRINFO)
                        && res.containsKey(KEY_DATA)) {
                    this.errcode = res.getIntValue(KEY_ERRCODE);
                    this.errinfo = res.getString(KEY_ERRINFO);
                    this.data = res.get(KEY_DATA);
                }
            } else {
                this.errcode = BaseConfig.ErrorCode.UNCONNECT_SERVER;
                this.errinfo = "REQUEST_FAILED";
            }
            this.tag = tag;
            // Runs for every result built, so any call answered with SESSION_INVALID clears the
            // app's session id.
            if (BaseConfig.ErrorCode.SESSION_INVALID == this.errcode) {
                BaseApplication.instance().cleanSessionid();
            }
        }

        public ResponseResult(JSONObject res) {
            this(res, null);
        }

        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public String getErrinfo() {
            return errinfo;
        }

        public void setErrinfo(String errinfo) {
            this.errinfo = errinfo;
        }

        public String getDatatype() {
            return datatype;
        }

        public void setDatatype(String datatype) {
            this.datatype = datatype;
        }

        public JSONObject getJSONObject() {
            // The cast fails with ClassCastException when data holds an array or another
            // non-object; use getJSONArray or getData then.
            return (JSONObject) data;
        }

        public JSONArray getJSONArray() {
            return (JSONArray) data;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public boolean isOK() {
            return errcode == BaseConfig.ErrorCode.OK;
        }

        @Override
        public String toString() {
            return "errcode:" + errcode + ", errinfo:" + errinfo;
        }
    }


}
