/*
 * Builds one request object per server endpoint. Each factory binds a path and a flag that says
 * whether the request needs a session. Service turns each response into a handler message. The
 * tv/go and tv/login variants first store the returned tvid or sessionid in BaseApplication, which
 * also persists it, and then pass the result to the same message path. requireSession hands the
 * session flag to BaseService. Session-bound calls are logout and the favorite endpoints; all the
 * others pass false.
 */
package com.talvizo.waterbear.base;

import android.content.Context;
import android.os.Handler;

import com.talvizo.waterbear.BaseApplication;

/**
 * The API calls the screens make, one BaseService per endpoint, each reporting to the handler given
 * (which may be null): MsgWhat.OK with the response's data (a JSONObject, a JSONArray for the hot
 * list), or MsgWhat.NOK with the ResponseResult.
 */
public class WBService {

    public static BaseService getTvGoService(Context context, Handler handler) {
        // No session is needed here, since this request gets the tv id the later requests use.
        return new Service(context, "/tv/go", handler, false) {
            @Override
            public void onSuccessHandle(ResponseResult result) {
                // the server names this tv; the token and login requests send that id
                if (result.isOK()) {
                    BaseApplication.instance().setTvid(result.getJSONObject().getString("tvid"));
                }
                // After storing the id, the screen still receives the usual OK or NOK message.
                super.onSuccessHandle(result);
            }
        };
    }

    public static BaseService getHomeDataService(Context context, Handler handler) {
        return new Service(context, "/home/data", handler, false);
    }

    public static BaseService getVideoTypeHotListService(Context context, Handler handler) {
        return new Service(context, "/video/hotlist", handler, false);
    }

    public static BaseService getTvTokenService(Context context, Handler handler) {
        return new Service(context, "/tv/token", handler, false);
    }

    public static BaseService getTvLoginService(Context context, Handler handler) {
        return new Service(context, "/tv/login", handler, false) {
            @Override
            public void onSuccessHandle(ResponseResult result) {
                // stored before the screen hears of it, so the session is in place when it goes on
                if (result.isOK()) {
                    // setSessionid also writes the whole AppInfo back through SPStorage.
                    BaseApplication.instance().setSessionid(result.getJSONObject().getString("sessionid"));
                }
                super.onSuccessHandle(result);
            }
        };
    }

    public static BaseService getTvLogoutService(Context context, Handler handler) {
        // Logout and the favorite calls below pass true.
        return new Service(context, "/tv/logout", handler, true);
    }

    public static BaseService getFavoriteInfoService(Context context, Handler handler) {
        return new Service(context, "/favorite/info", handler, true);
    }

    public static BaseService getFavoriteInfo2Service(Context context, Handler handler) {
        return new Service(context, "/favorite/info2", handler, true);
    }

    public static BaseService getFavoriteFriendListService(Context context, Handler handler) {
        return new Service(context, "/favorite/friends", handler, true);
    }

    public static BaseService getFavoriteDirectoryInfoService(Context context, Handler handler) {
        return new Service(context, "/favorite/dir", handler, true);
    }

    public static BaseService getFavoriteDirectoryInfo2Service(Context context, Handler handler) {
        return new Service(context, "/favorite/dir2", handler, true);
    }

    public static BaseService getProductInfoService(Context context, Handler handler) {
        return new Service(context, "/product/info", handler, false);
    }

    public static BaseService getShopInfoService(Context context, Handler handler) {
        return new Service(context, "/shop/info", handler, false);
    }

    /**
     * Shared by every factory; the two overrides extend it by storing values before messaging.
     */
    static class Service extends BaseService {
        private final boolean session;

        Service(Context context, String url, Handler handler, boolean session) {
            super(context, url, handler);
            this.session = session;
        }

        @Override
        public boolean requireSession() {
            return session;
        }

        @Override
        public void onSuccessHandle(ResponseResult result) {
            if (result.isOK()) {
                // Only the response's data reaches the handler on success.
                handleMessage(BaseConfig.MsgWhat.OK, result.getData());
            } else {
                // On a refusal the whole result is sent, not just its data.
                handleMessage(BaseConfig.MsgWhat.NOK, result);
            }
        }
    }
}
