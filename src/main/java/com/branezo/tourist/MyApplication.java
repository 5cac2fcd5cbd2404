/*
 * Initializes process-wide services once at startup and keeps a few session values on the
 * Application object. onCreate loads a properties map and enables push only for one project type.
 * It then starts NetworkService and configures the image loader's disk cache and the HTTP client.
 * Last, it copies endpoint settings from Config into WebService statics. The getters and setters
 * expose a manager id, manager and id-use flags, and a type string that other code can share
 * through the Application instance.
 */
package com.branezo.tourist;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.branezo.tourist.service.NetworkService;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.YUtils;
import com.branezo.tourist.util.dialog.ShowToast;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {
    /**
     * Static so any component can read it; onCreate replaces it wholesale with the result of
     * Utils.getProperties.
     */
    public static HashMap<String, String> propertiesmap = new HashMap<>();
    private boolean isIdUse = false;
    private boolean isManager = true;
    private String managerId = "";
    private String type = "";

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        YUtils.init(this);
        propertiesmap = Utils.getProperties(this);
        if (!Utils.isnotNull(propertiesmap)) {
            ShowToast.showText(this, "配置文件读取失败，请重试");
            Utils.exit();
        }
        // Push is only enabled for project type "1"
        if (Utils.isnotNull(propertiesmap.get("projectType")) && "1".equals(propertiesmap.get("projectType"))) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
        LogUtil.isDebug = true;
        startService(new Intent(this, NetworkService.class));
        // UnlimitedDiscCache puts no size cap on cached images; files go into the DaQi/Img subpath
        // under the app's own cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(getApplicationContext(), "DaQi/Img"))).build();
        ImageLoader.getInstance().init(config);
        // 20000 ms gives a 20-second connect timeout for requests made through OkHttpUtils.
        OkHttpUtils.getInstance().setConnectTimeout(20000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().debug("yan", true);
        // These assignments copy the strings as they are at this moment, so reassigning a Config
        // field later does not change WebService.
        WebService.webHttpRoot = Config.BASEURL;
        WebService.appId = Config.APPID;
        WebService.webserviceGeoAPI = Config.GAOAPIURL;
        WebService.versionURL = Config.VERSIONURL;
    }

    public String getManagerId() {
        return this.managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public boolean isManager() {
        return this.isManager;
    }

    public void setManager(boolean manager) {
        this.isManager = manager;
    }

    public boolean isIdUse() {
        return this.isIdUse;
    }

    public void setIdUse(boolean idUse) {
        this.isIdUse = idUse;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
