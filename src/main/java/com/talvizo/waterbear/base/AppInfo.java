/*
 * Holds app-wide state in memory: identifiers, session and auth values, upgrade and splash data,
 * and the installed PackageInfo. Plain setters fill it; the version and package getters read
 * through PackageInfo and return 0 or null until it is set.
 */
package com.talvizo.waterbear.base;

import android.content.pm.PackageInfo;

public class AppInfo {
    private boolean firstLaunch;
    private PackageInfo packageInfo;

    private boolean upgrade;
    private String apkurl;
    private String peerid;
    private String tvid;
    /**
     * Starts empty rather than null, so a fresh instance reports not authorized until a session id
     * is set.
     */
    private String sessionid = "";
    private String authToken;

    private String splashImgurl;

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * Falls back to 0 while no PackageInfo has been set; getVername and getPackagename return null
     * in that case.
     */
    public int getVercode() {
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    public String getVername() {
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return null;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean needUpgrade) {
        this.upgrade = needUpgrade;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getPackagename() {
        if (packageInfo != null) {
            return packageInfo.packageName;
        }
        return null;
    }

    public String getPeerid() {
        return peerid;
    }

    public void setPeerid(String peerid) {
        this.peerid = peerid;
    }

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getSplashImgurl() {
        return splashImgurl;
    }

    public void setSplashImgurl(String imgurl) {
        this.splashImgurl = imgurl;
    }

    /**
     * Authorization here means only that a non-empty session id is held; its validity with the
     * server is not checked. Setting null or an empty string turns this back to false.
     */
    public boolean isAuthorized() {
        return null != sessionid && !sessionid.isEmpty();
    }
}
