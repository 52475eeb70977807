/*
 * Keeps the application and the current activity in static fields and starts the SDK. init must
 * run first: it stores the application, reads the server's base URL from the manifest, registers a
 * single set of activity lifecycle callbacks and posts the first server requests to the UI thread.
 * The callbacks then point CURRENT_ACTIVITY at the activity most recently created or resumed, and
 * start the registered pay modules the first time an activity becomes current. They also forward
 * create, resume, stop and destroy to the lifecycle listeners that ModuleManager holds.
 */
package com.bb.cssdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.InitCallBack;
import com.bb.cssdk.inter.ModActivityLifecycleListener;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;

import org.json.JSONObject;

/**
 * Holds the game's application and its current activity, and starts the SDK's services.
 */
public class ContextManager {
    /**
     * Null until an activity is created or resumed after init. Nothing clears it, so it still
     * points to an activity after that activity stops or is destroyed, until another one is
     * created or resumed.
     */
    public static Activity CURRENT_ACTIVITY;
    private static Application application;
    /**
     * Every init resets this, so a second init makes the pay modules run init again at the next
     * created or resumed activity.
     */
    private static boolean payModulesStarted;

    /**
     * The application context, which the SDK's stores use.
     */
    public static Context getContext() {
        return application;
    }

    /**
     * The base URL is read before the requests are posted, because each request builds its address
     * from CommonData.baseUrl when it runs.
     */
    public static void init(Application app, InitCallBack callBack) {
        application = app;
        payModulesStarted = false;
        readBaseUrl();
        // a launch activity made again (say, on rotation) calls init again
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        CoreManager.getCoreManager().initFBLogin(app);
        // The game sets its app id after this returns, so the requests start on the UI thread.
        ThreadUtil.runOnUiThread(() -> {
            CoreManager.getCoreManager().ipc();
            fetchUrlJsonConfig();
            CoreManager.getCoreManager().trackingInstall();
            CoreManager.getCoreManager().trackingInit();
        });
    }

    /**
     * Bundle.getString gives null for a missing key, and a missing meta-data bundle throws inside
     * the try. Both cases leave baseUrl null and log the read failure.
     */
    private static void readBaseUrl() {
        try {
            Bundle metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            CommonData.baseUrl = metaData.getString("cs_base_url");
        } catch (Exception e) {
            CommonData.baseUrl = null;
        }
        if (CommonData.baseUrl == null) {
            LogUtil.i(application.getString(R.string.read_metadata_failed));
        }
    }

    /**
     * Caches the reply's data object as JSON text under URL_JSON_CONFIG, whatever result code the
     * reply carries. A reply without a data object leaves the cached value as it was, and a
     * failure is only logged.
     */
    private static void fetchUrlJsonConfig() {
        HttpRequest request = SdkHttpRequest.urlConfig();
        request.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest httpRequest) {
            }

            @Override
            public void requestDidSuccess(HttpRequest httpRequest, JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    CacheUtil.put(CacheUtil.URL_JSON_CONFIG, data.toString());
                }
            }

            @Override
            public void requestDidFailed(HttpRequest httpRequest, Exception e) {
                LogUtil.i("url config failed: " + e);
            }
        });
        request.start();
    }

    private static void setCurrentActivity(Activity activity) {
        CURRENT_ACTIVITY = activity;
        // The pay modules start once an activity is current.
        if (!payModulesStarted) {
            payModulesStarted = true;
            // Only the modules registered at this moment are started. The flag is already set, so
            // a pay module registered later is not started here.
            for (ModPayCallback payCallback : ModuleManager.getInstance().getPayCallbacks()) {
                payCallback.init();
            }
        }
    }

    /**
     * A single shared instance, so that init's unregister call finds and removes the earlier
     * registration.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set before the listeners run, so a listener that reads CURRENT_ACTIVITY gets this
            // activity.
            setCurrentActivity(activity);
            for (ModActivityLifecycleListener listener : ModuleManager.getInstance().getActivityLifecycleListeners()) {
                listener.onCreate(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
            for (ModActivityLifecycleListener listener : ModuleManager.getInstance().getActivityLifecycleListeners()) {
                listener.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stop and destroy only forward to the listeners; CURRENT_ACTIVITY keeps its value.
            for (ModActivityLifecycleListener listener : ModuleManager.getInstance().getActivityLifecycleListeners()) {
                listener.onStop(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ModActivityLifecycleListener listener : ModuleManager.getInstance().getActivityLifecycleListeners()) {
                listener.onDestroy(activity);
            }
        }
    };
}
