/*
 * Sends login, registration, password-reset, config and tracking requests to the server, and takes
 * their replies through its own HttpCallback methods, which branch on each request's event name. A
 * successful login of any kind stores the user in DataManager and in currentUser, saves the
 * account id and token in shared preferences, shows a short message dialog and, a second later,
 * hands the result to the account callback. Server and role live in static fields set by
 * selectServer, createGameRole and enterGame, so later level-up tracking reuses whatever was last
 * set. The delayed dialog and login steps run on java.util.Timer background threads.
 */
package com.bb.cssdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.ModFirebaseCallback;
import com.bb.cssdk.inter.ModPregistrationCallback;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.model.SdkUser;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.ui.AutoLoginDialog;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.bb.cssdk.utils.TrackUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreManager implements HttpCallback {

    /**
     * Created on first use by getCallbackManager and then kept, so every caller gets the same
     * Facebook callback manager.
     */
    private CallbackManager callbackManager;
    /**
     * Set by setUserInfo after a successful login and cleared by logout; while it is null
     * getAccountId returns "".
     */
    private SdkUser currentUser;


    public AccountCallBack getAccountCallBack() {
        return accountCallBack;
    }

    public void setAccountCallBack(AccountCallBack accountCallBack) {
        this.accountCallBack = accountCallBack;
    }

    /**
     * Receives login-success and logout notices; when it is null, logins still save credentials
     * but no one is notified.
     */
    private AccountCallBack accountCallBack;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards,
     * keeping it in the public static field coreManager.
     */
    public static CoreManager getCoreManager() {
        if (coreManager == null) {
            coreManager = new CoreManager();
        }
        return coreManager;
    }

    /**
     * The reply is handled in the "ipc" branch of requestDidSuccess, which copies the returned
     * settings into CacheUtil.
     */
    public void ipc() {
        HttpRequest request = SdkHttpRequest.ipc();
        request.setHttpCallback(this);
        request.start();
    }


    /**
     * Both the static fields and CommonData receive the role, so level-up tracking carries the
     * role that entered the game, also when no role was created this session.
     */
    public void enterGame(String roleId, String roleName, String roleLevel) {
        CoreManager.roleId = roleId;
        CoreManager.roleName = roleName;
        CommonData.roleId = roleId;
        CommonData.roleName = roleName;
        Map<String, Object> values = TrackUtil.makeValues(roleId, roleName,
                roleLevel, CoreManager.serverId, CoreManager.serverName);
        trackEvent("event_enterGame", values);

        // The level is only sent with this request and is not stored, so roleLevelUpgrade must be
        // given the level again.
        HttpRequest request = SdkHttpRequest.enterGame(roleLevel);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Writes the same static and CommonData role fields as enterGame, so a level-up reported
     * before enterGame still carries this role.
     */
    public void createGameRole(String roleId, String roleName) {
        CoreManager.roleId = roleId;
        CoreManager.roleName = roleName;
        CommonData.roleId = roleId;
        CommonData.roleName = roleName;
        trackEvent("event_createRole", TrackUtil.makeValues(CoreManager.serverId,
                CoreManager.serverName, roleId, roleName));
        // Started without this class as its callback, so no reply reaches requestDidSuccess.
        SdkHttpRequest.trackingRole().start();
        // a pre-registration reward waits for the first role
        ModPregistrationCallback pregistrationCallback = ModuleManager.getInstance().getPre_registrationCallback();
        // The reward is claimed only when that module is registered, and the call is made on each
        // role creation, not only the first.
        if (pregistrationCallback != null) {
            pregistrationCallback.consumeReward();
        }
    }

    /**
     * Calling again overwrites both the static copy used by this class's tracking and the
     * CommonData copy.
     */
    public void selectServer(String serverId, String serverName) {
        CoreManager.serverId = serverId;
        CoreManager.serverName = serverName;
        CommonData.serverId = serverId;
        CommonData.serverName = serverName;
        trackEvent("event_selectServer", TrackUtil.makeValues(serverId, serverName));
        SdkHttpRequest.trackingServer().start();
    }

    /**
     * CsSdk.paymentDefault chooses between this and tppChange from the cached isOpenChangePay
     * flag.
     */
    public void paymentDefault(final PaymentParam param) {
        LogUtil.i("hdd-pay4");
        PaymentManager.getInstance().pay(param);
    }

    public void tppChange(final PaymentParam param) {
        PaymentManager.getInstance().tppChange(param);
    }

    /**
     * The saved id and token are blanked rather than removed; showLoginView treats empty values as
     * absent, so the next call opens the manual login view instead of auto login.
     */
    public void logout() {
        System.out.println("logout被调用");
        CUtil.getInstance().setSharedPreferencesString("cs_account_id", "");
        CUtil.getInstance().setSharedPreferencesString("cs_token", "");
        DataManager.getInstance().setCurrentUser(null);
        currentUser = null;
        if (this.accountCallBack != null) {
            this.accountCallBack.didLogout();
        }
    }

    /**
     * Shows the auto-login dialog with its loading indicator and change button visible, then after
     * 2000 ms dismisses it and logs in with the saved id and token.
     * ContextManager.CURRENT_ACTIVITY must be set before this is called.
     */
    public void autoLogin() {
        autoLoginDialog = new AutoLoginDialog(ContextManager.CURRENT_ACTIVITY);
        autoLoginDialog.setText(ContextManager.CURRENT_ACTIVITY.getString(R.string.account_auto_login));
        autoLoginDialog.setHideLoading(false);
        autoLoginDialog.setHideChangeBtn(false);
        autoLoginDialog.show();

        // log in with the saved token after a short delay
        final Timer timer = new Timer();
        // Kept in a field so cancelAutoLoginTimer can stop the pending login before the delay
        // ends.
        autoLoginTimer = timer;
        autoLoginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (autoLoginDialog != null) {
                    autoLoginDialog.dismiss();
                    autoLoginDialog = null;
                }
                loginToken(CUtil.getInstance().getSharedPreferencesString("cs_account_id"),
                        CUtil.getInstance().getSharedPreferencesString("cs_token"));
                // Ends the Timer's thread after its single task has run; without this the thread
                // would stay alive waiting for more tasks.
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * Stops a pending auto login only before its 2-second delay ends; once the task has run, the
     * login already started goes on. Safe to call with no timer.
     */
    public void cancelAutoLoginTimer() {
        if (autoLoginTimer != null) {
            autoLoginTimer.cancel();
            autoLoginTimer = null;
        }
    }

    /**
     * The reply arrives as event "signup", which sends register or login tracking and then logs
     * the user in.
     */
    public void regFast(String username, String password) {
        HttpRequest request = SdkHttpRequest.regFast(username, password);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * The reply arrives as event "password-reset-request": success shows the email-sent toast,
     * failure the server's message.
     */
    public void forgetPwd(String email) {
        HttpRequest request = SdkHttpRequest.forgetPwd(email);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Each event goes both to TrackUtil.logEvent and to a server tracking request; the request
     * gets no callback here, so its result is not handled by this class.
     */
    public void trackEvent(final String eventName, final Map<String, Object> values) {
        TrackUtil.logEvent(eventName, values);
        HttpRequest request = SdkHttpRequest.trackingCustomEvent(eventName, values);
        request.start();
    }

    /**
     * Always sends event_roleLevelUpgrade, then also event_roleLevelN when level N is on the
     * milestone list. Server and role come from the static fields, which stay "" until
     * selectServer, createGameRole or enterGame has run.
     */
    public void roleLevelUpgrade(int roleLevel) {
        Map<String, Object> values = TrackUtil.makeValues(CoreManager.serverId,
                CoreManager.serverName, CoreManager.roleId, CoreManager.roleName, roleLevel);
        trackEvent("event_roleLevelUpgrade", values);

        Bundle params = new Bundle();
        params.putString("serverId", CoreManager.serverId);
        params.putString("serverName", CoreManager.serverName);
        params.putString("roleId", CoreManager.roleId);
        params.putString("roleName", CoreManager.roleName);
        params.putInt("level", roleLevel);

        // The milestone list comes from cached config under "level-event-list"; when that is null
        // or empty the built-in list is used.
        String levels = CacheUtil.getUrlJsonConfig("level-event-list");
        if (TextUtils.isEmpty(levels)) {
            levels = "L10/L20/L25/L30/L40/L42/L60/L70/L80/L90/L100/L110/L120/L130/L135/L140/L150/L300/L400/L450/L500/";
        }

        // Each entry is "L" plus the level plus "/", and both marks are part of the match: level
        // 10 searches "L10/" and does not match inside "L100/", and level 0 searches "L0/", which
        // "L10/" does not contain. Level 25 finds "L25/" and sends event_roleLevel25; level 26
        // sends only the generic event.
        if (levels.contains(String.format("L%s/", roleLevel))) {
            trackEvent("event_roleLevel" + roleLevel, values);
        }
    }

    /**
     * Set at each successful login; loginResult reads them back to write the shared preferences.
     */
    private String lastLoginAccountID;
    private String lastLoginToken;

    /**
     * Start as empty strings, so tracking before any selection sends empty values rather than
     * null.
     */
    private static String serverId = "";
    private static String serverName = "";
    private static String roleId = "";
    private static String roleName = "";
    public static CoreManager coreManager;
    /**
     * Holds whichever dialog is showing, the auto-login progress dialog or the result message;
     * each timer task clears it after dismissing.
     */
    private AutoLoginDialog autoLoginDialog;
    private Timer autoLoginTimer;

    private void setLastLoginMessage(String accountID, String token) {
        lastLoginAccountID = accountID;
        lastLoginToken = token;
    }

    /**
     * Common end of every successful login: records the credentials, saves the email only when
     * non-empty so an earlier saved email is kept, writes id and token to shared preferences,
     * shows the message dialog on the UI thread, and after 1000 ms dismisses it and calls
     * CsSdk.loginResult.
     */
    private void loginResult(final String message, String accountId, String token, String
            email) {
        this.setLastLoginMessage(accountId, token);
        if (!TextUtils.isEmpty(email)) {
            CUtil.getInstance().setSharedPreferencesString("cs_email", email);
        }
        // 更新account_id
        CUtil.getInstance().setSharedPreferencesString("cs_account_id", lastLoginAccountID);
        CUtil.getInstance().setSharedPreferencesString("cs_token", lastLoginToken);

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is attached to an activity that is finishing; the timer below still
                // delivers the result.
                if (!ContextManager.CURRENT_ACTIVITY.isFinishing()) {
                    autoLoginDialog = new AutoLoginDialog(ContextManager.CURRENT_ACTIVITY);
                    autoLoginDialog.setText(message);
                    autoLoginDialog.setHideLoading(true);
                    autoLoginDialog.show();
                }

            }
        });

        // dismiss auto login
        Timer autoDismissTimer = new Timer();
        autoDismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (autoLoginDialog != null) {
                    autoLoginDialog.dismiss();
                    autoLoginDialog = null;
                }
                // With no account callback the login is saved, but the login dialog is not
                // dismissed through CsSdk and no one is notified.
                if (getAccountCallBack() != null) {
                    CsSdk.getInstance().loginResult(getAccountCallBack(), accountId, token);
                }
                autoDismissTimer.cancel();
            }
        }, 1000);


    }

    @Override
    public void requestDidStart(HttpRequest httpRequest) {

    }

    /**
     * Branches on the request's event name; names without a branch are ignored. The signin, guest
     * and signup branches need resultCode 200 and a non-empty token before setUserInfo and
     * loginResult; any other code shows the server message through showError.
     */
    @Override
    public void requestDidSuccess(HttpRequest httpRequest, JSONObject jsonObject) {
        LogUtil.i("xxxxx");
        // Sets the same cached flag that trackingInstall reads, so later starts send open tracking
        // instead of install tracking.
        if (httpRequest.getEvent().equals("tracking-install")) {
            CacheUtil.put("kksdalsdjfqlwerwqerqrw", true);
        } else if (httpRequest.getEvent().equals("ipc")) {
            LogUtil.i("xxxxx2");
            // Each setting below is read with optString, so a missing key is cached as an empty
            // string and replaces any earlier value.
            JSONObject dataInfo = jsonObject.optJSONObject("data");
            LogUtil.i("ipc-data::" + dataInfo);
            if(dataInfo != null)
            {
                LogUtil.i("ipc::" + dataInfo);
                JSONObject json = dataInfo.optJSONObject("json");

                String upload_url = json.optString("upload_url");
                String net_analysis = json.optString("net_analysis");
                String waitCheckIps = json.optString("waitCheckIps");

                String CSAMessageReport = json.optString("CSAMessageReport");
                String CSAMessageWord = json.optString("CSAMessageWord");
                String CSAMessageUnreadCount = json.optString("CSAMessageUnreadCount");

                String androidAppPayment = json.optString("androidAppPayment");

                CacheUtil.put("uploadUrl",upload_url);
                CacheUtil.put("adsadas123123",net_analysis);
                CacheUtil.put("sadhakjdhaskjdh1232143",waitCheckIps);
                CacheUtil.put("CSAMessageReport",CSAMessageReport);
                CacheUtil.put("CSAMessageWord",CSAMessageWord);
                CacheUtil.put("CSAMessageUnreadCount",CSAMessageUnreadCount);
                CacheUtil.put("e_pay_qz",androidAppPayment);

                String userProtectHtml = json.optString("userProtectHtml");
                String privacyPolicyHtml = json.optString("privacyPolicyHtml");
                LogUtil.i("用户协议: "+userProtectHtml);
                LogUtil.i("隐私链接: "+privacyPolicyHtml);
                CacheUtil.put("userProtectHtml", userProtectHtml);
                CacheUtil.put("privacyPolicyHtml", privacyPolicyHtml);

                String CSAOnline = json.optString("CSAOnline");
                String CSAOnlineUploadImg = json.optString("CSAOnlineUploadImg");

                CacheUtil.put("CSAMessageUnreadCount", CSAMessageUnreadCount);
                CacheUtil.put("CSAOnline", CSAOnline);
                CacheUtil.put("CSAOnlineUploadImg", CSAOnlineUploadImg);

                String vipClubUrl = json.optString("vipClubUrl");
                CacheUtil.put("vipClubUrl", vipClubUrl);

                // CsSdk.paymentDefault reads this value; "1", in any case, routes payments through
                // tppChange.
                String isOpenChangePay = json.optString("isOpenChangePay");
                LogUtil.i("isOpenChangePay:::"+isOpenChangePay);
                CacheUtil.put("isOpenChangePay", isOpenChangePay);


                String isOpenSDKPopup = json.optString("isOpenSDKPopup");
                LogUtil.i("isOpenSDKPopup:::"+isOpenSDKPopup);
                CacheUtil.put("isOpenSDKPopup", isOpenSDKPopup);

                String isOpenStoreWebMall = json.optString("isOpenStoreWebMall");
                CacheUtil.put("isOpenStoreWebMall", isOpenStoreWebMall);

                // Read from dataInfo, not from the nested json object, and only the key's presence
                // counts: any value, even false, stores true.
                if(dataInfo.has("showGameType")){
                    CacheUtil.put("showGameType", true);
                }else{
                    CacheUtil.put("showGameType", false);
                }
            }

        } else if (httpRequest.getEvent().equals("signin")) {
            System.out.println("登录result:" + jsonObject.optString("resultCode"));
            if (jsonObject.optString("resultCode").equals("200")) {
                JSONObject dataInfo = jsonObject.optJSONObject("data");
                if (!TextUtils.isEmpty(dataInfo.optString("token"))) {
                    this.setLastLoginMessage(dataInfo.optString("accountId"), dataInfo.optString("token"));
                    this.setUserInfo(dataInfo);
                    this.loginResult("Account login success", dataInfo.optString("accountId"),
                            dataInfo.optString("token"), dataInfo.optString("email"));
                } else {
                    CUtil.getInstance().showToast("Account login failed");
                    LogUtil.i("账号登录失败");
                }
            } else {
                this.showError(jsonObject);
                LogUtil.i("账号登录失败");
            }
        } else if (httpRequest.getEvent().equals("guest")) {
            LogUtil.i("youke:" + jsonObject.optString("resultCode"));
            if (jsonObject.optString("resultCode").equals("200")) {
                JSONObject dataInfo = jsonObject.optJSONObject("data");

                if (!TextUtils.isEmpty(dataInfo.optString("token"))) {
                    this.setLastLoginMessage(dataInfo.optString("accountId"), dataInfo.optString("token"));
                    this.setUserInfo(dataInfo);
                    this.loginResult(ContextManager.CURRENT_ACTIVITY.getString(R.string.guest_login_success), dataInfo.optString("accountId"), dataInfo.optString("token"), dataInfo.optString("email"));
                } else {
                    LogUtil.i("游客登录失败");
                    CUtil.getInstance().showToast("Guest login failed");
                }
            } else {
                this.showError(jsonObject);
                LogUtil.i("游客登录失败");
            }
        } else if (httpRequest.getEvent().equals("signup")) {
            System.out.println("reg:" + jsonObject.optString("resultCode"));
            LogUtil.i("快速注册请求结束: " + jsonObject.optString("resultCode"));
            LogUtil.i("快速注册请求结束2: " + jsonObject.optString("resultCode"));
            // Compared as an int through optInt, so both 200 and "200" pass, unlike the string
            // checks in the other branches.
            if (jsonObject.optInt("resultCode") == 200) {
                JSONObject dataInfo = jsonObject.optJSONObject("data");
                SdkUser sdkUser = new SdkUser(dataInfo);
                // Register or login tracking is picked from isRegister == 1 before the token is
                // checked, so it is sent even when the reply has no token.
                if (sdkUser.getIsRegister() == 1) {
                    CoreManager.getCoreManager().trackingRegister(sdkUser);
                } else {
                    CoreManager.getCoreManager().trackingLogin(sdkUser);
                }
                if (!TextUtils.isEmpty(dataInfo.optString("token"))) {
                    this.setLastLoginMessage(dataInfo.optString("accountId"), dataInfo.optString("token"));
                    this.setUserInfo(dataInfo);
                    this.loginResult(ContextManager.CURRENT_ACTIVITY.getString(R.string.register_login_success), dataInfo.optString("accountId"), dataInfo.optString("token"), dataInfo.optString("email"));
                } else {
                    LogUtil.i("注册登录失败");
                    CUtil.getInstance().showToast("Register login failed");
                }
            } else {
                System.out.println("注册失败！");
                this.showError(jsonObject);
                LogUtil.i("注册登录失败");
            }
        } else if (httpRequest.getEvent().equals("password-reset-request")) {//忘记密码请求结束
            LogUtil.i("忘记密码请求结束: " + jsonObject.toString());
            JSONObject dataInfo = jsonObject.optJSONObject("data");
            if (jsonObject.optString("resultCode").equals("200")) {
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.email_sent));
            } else {
                this.showError(jsonObject);
            }
        } else if (httpRequest.getEvent().equals("third"))//Facebook登录请求成功
        {
            LogUtil.i("Facebook登录请求成功: " + jsonObject.optString("resultCode"));
            JSONObject dataInfo = jsonObject.optJSONObject("data");
            // Unlike the other login branches, this one checks no token and logs in on any
            // resultCode "200".
            if (jsonObject.optString("resultCode").equals("200")) {
                CUtil.getInstance().showToast("Facebook登录成功");
                this.setUserInfo(dataInfo);
                this.loginResult(ContextManager.CURRENT_ACTIVITY.getString(R.string.facebook_login_success), dataInfo.optString("accountId"), dataInfo.optString("token"), dataInfo.optString("email"));
            } else {
                this.showError(jsonObject);
            }
        } else if (httpRequest.getEvent().equals("token")) {
            LogUtil.i("Token登录结束: " + jsonObject.optString("resultCode"));
            JSONObject dataInfo = jsonObject.optJSONObject("data");
            if (jsonObject.optString("resultCode").equals("200")) {
                LogUtil.i("登录成功");
                this.loginResult(ContextManager.CURRENT_ACTIVITY.getString(R.string.auto_login_success), dataInfo.optString("accountId"), dataInfo.optString("token"), dataInfo.optString("email"));
                this.setUserInfo(dataInfo);
            } else {
                this.showError(jsonObject);
                // A refused token falls back to the manual login view, shown on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        LoginManager.getInstance().mLoginCallBack.show();
                    }
                });
            }
        }
    }

    /**
     * Uses the first entry of a "data" array as the message and falls back to the top-level
     * "message"; when both are missing, msg is an empty string. Exceptions from reading the array
     * are caught and printed.
     */
    private void showError(JSONObject jsonObject) {
        try {
            String msg = "";
            JSONArray msgJsonArray = jsonObject.optJSONArray("data");
            if (msgJsonArray != null && msgJsonArray.length() > 0) {
                msg = msgJsonArray.getString(0);
            } else {
                msg = jsonObject.optString("message");
            }
            CUtil.getInstance().showToast(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Transport failures are printed. A failed login, registration or reset request also tells the
     * user, and a failed token login opens the login view, as a refused token does.
     */
    @Override
    public void requestDidFailed(HttpRequest httpRequest, Exception e) {
        e.printStackTrace();
        String event = httpRequest.getEvent();
        if (event.equals("signin") || event.equals("guest") || event.equals("signup") || event.equals("third")
                || event.equals("password-reset-request") || event.equals("token")) {
            CUtil.getInstance().showToast("Network error, please try again");
        }
        if (event.equals("token")) {
            LoginManager.getInstance().mLoginCallBack.show();
        }
    }

    /**
     * The reply arrives as event "signin".
     */
    public void loginAccount(String username, String password) {
        HttpRequest request = SdkHttpRequest.loginAccount(username, password);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Used by autoLogin with the saved credentials; the reply arrives as event "token", and both a
     * refused token and a network failure reopen the login view.
     */
    public void loginToken(String accountId, String token) {
        HttpRequest request = SdkHttpRequest.loginToken(accountId, token);
        request.setHttpCallback(this);
        request.start();
    }

    public String getAccountId() {
        if (currentUser == null) {
            return "";
        }
        return currentUser.getAccountId();
    }

    /**
     * On the first run (flag false) it sends install tracking and event_first_open; later runs
     * send open tracking only.
     */
    public void trackingInstall() {
        // 判断是否有安装
        boolean isInstall = CacheUtil.getBoolean("kksdalsdjfqlwerwqerqrw", false);
        if (isInstall) {
            trackingOpen();
        } else {
            HttpRequest request = SdkHttpRequest.trackingInstall();
            request.setHttpCallback(this);
            request.start();

            // 第一次安装.
            Map<String, Object> map = new HashMap<>(1);
            map.put("event_first_open", "event_first_open");
            trackEvent("event_first_open", map);
            // The flag is set here without waiting for the reply, so a second call already counts
            // as installed and a failed install request is not sent again.
            CacheUtil.put("kksdalsdjfqlwerwqerqrw", true);
        }

    }

    public void trackingOpen() {
        HttpRequest request = SdkHttpRequest.trackingOpen();
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Sends the purchase to TrackUtil.logPurchase, to the server with the amount as a string, and
     * to the optional module; exceptions from the module are caught and printed.
     */
    public void trackPurchaseEvent(double amount, String currency) {
        TrackUtil.logPurchase(amount, currency);

        SdkHttpRequest.trackingCustomEvent("event_purchase", TrackUtil.makeValues(String.valueOf(amount), currency)).start();

        try {
            ModFirebaseCallback modFirebaseCallback = ModuleManager.getInstance().getModFirebaseCallback();
            if (modFirebaseCallback != null) {
                modFirebaseCallback.purchaseEvent(amount, currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackingInit() {
        Map<String, Object> map = new HashMap<>(1);
        map.put("first_SdkLoginLoading", "first_SdkLoginLoading");
        trackEvent("first_SdkLoginLoading", map);
    }

    /**
     * Called from the "signup" branch when the reply's isRegister is not 1.
     */
    public void trackingLogin(SdkUser sdkUser) {
        Map<String, Object> values = TrackUtil.makeValues(sdkUser.getAccountId());
        trackEvent("event_login", values);
    }

    public void trackingRegister(SdkUser sdkUser) {
        Map<String, Object> values = TrackUtil.makeValues(sdkUser.getAccountId());
        trackEvent("event_register", values);
    }

    /**
     * Stores the same SdkUser in DataManager and in currentUser, so getAccountId and DataManager
     * agree.
     */
    private void setUserInfo(JSONObject dataInfo) {
        SdkUser sdkUser = new SdkUser(dataInfo);
        DataManager.getInstance().setCurrentUser(sdkUser);
        currentUser = sdkUser;
    }

    /***facebook相关代码***/
    public void initFBLogin(Application application) {
        LogUtil.i("初始化Facebook");
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
    }

    public CallbackManager getCallbackManager() {
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }

        return this.callbackManager;
    }

    // facebook登录
    public void thirdLoginRequest(String accessToken, String userId) {
        HttpRequest request = SdkHttpRequest.thirdLoginRequest("facebook", accessToken, null, userId, null, null, null);
        request.setHttpCallback(this);
        request.start();
    }


    /**
     * The reply arrives as event "guest", which logs in only with resultCode "200" and a non-empty
     * token.
     */
    public void loginYouke() {
        HttpRequest request = SdkHttpRequest.loginYouke();
        request.setHttpCallback(this);
        request.start();
    }

}
