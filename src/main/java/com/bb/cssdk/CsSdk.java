/*
 * Public entry point for the game, forwarding each call to CoreManager, LoginManager,
 * PaymentManager or ImageManager. initSDK sets up the context, game id, login dialog and payment
 * module. showLoginView picks auto login or the manual view from the saved credentials, and
 * paymentDefault picks the payment path from a cached flag.
 */
package com.bb.cssdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.InitCallBack;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.ImageManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.ui.LoginDialogHandler;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * cs对外开放接口
 */

public class CsSdk {
    public static CsSdk csSdk;

    /**
     * Filled from ContextManager.CURRENT_ACTIVITY on the first getInstance call that finds it
     * null, and not replaced afterwards in this class.
     */
    public static Context mContext;

    public static CsSdk getInstance() {
        if (mContext == null) {
            mContext = ContextManager.CURRENT_ACTIVITY;
        }
        if (csSdk == null) {
            csSdk = new CsSdk();
        }
        return csSdk;
    }

    /**
     * onFail is called here only when setup throws; callBack is also handed to
     * ContextManager.init. The payment module is loaded by class name.
     */
    public void initSDK(Application application, String gameId, final InitCallBack callBack) {
        try {
            ContextManager.init(application, callBack);
            CommonData.appId = gameId;
            LoginDialogHandler.initLoginDialog();
            // get pay
            CUtil.getInstance().loadModule("com.bb.cssdk.gppay.GpHandler");
        } catch (Exception e) {
            System.out.println("init hdd");
            callBack.onFail();
            e.printStackTrace();
        }
    }

    public void setAccountCallback(final AccountCallBack accountCallBack) {
        CoreManager.getCoreManager().setAccountCallBack(accountCallBack);
    }

    /**
     * Called from CoreManager's delayed task; the login dialog is dismissed before the callback
     * gets the id and token.
     */
    public void loginResult(AccountCallBack accountCallBack,String accountId, String token){
        LoginDialogHandler.DismissLoginDialog();
        accountCallBack.loginSuccess(accountId,token);
    }

    /**
     * Logs the popup event, then uses auto login only when both the saved id and token are
     * non-empty. Logout blanks both, so after it the manual view opens.
     */
    public void showLoginView(){
        CoreManager.getCoreManager().trackEvent("loginRegisterWindowPopup",new HashMap<String, Object>());
        String accountId = CUtil.getInstance().getSharedPreferencesString("cs_account_id");
        String token = CUtil.getInstance().getSharedPreferencesString("cs_token");
        System.out.println("accountId："+accountId);
        System.out.println("token："+(TextUtils.isEmpty(token) ? "" : "******"));
        if(TextUtils.isEmpty(accountId)||TextUtils.isEmpty(token)){
            System.out.println("login");
            LoginManager.getInstance().getmLoginCallBack().show();
        }else{
            System.out.println("auto login");
            LoginManager.getInstance().getmLoginCallBack().autoLogin();
        }
    }

    public void enterGame(String roleid , String rolename , String roleLevel){
        CoreManager.getCoreManager().enterGame(roleid,rolename,roleLevel);
    }

    public static void createGameRole(String roleid , String rolename ){
        CoreManager.getCoreManager().createGameRole(roleid,rolename);
    }

    public void setPayListener(PaymentListener paymentListener){
        PaymentManager.getInstance().setListener(paymentListener);
    }

    public void selectServer(String serverId,String serverName){
        CoreManager.getCoreManager().selectServer(serverId,serverName);
    }

    public void levelUp(int level){
        CoreManager.getCoreManager().roleLevelUpgrade(level);
    }

    public static void paymentDefault(final PaymentParam param) {
        System.out.println("xxxx2:" + CacheUtil.getString("isOpenChangePay"));
        // With the literal first, a null cached value does not throw and selects the default
        // payment path.
        if("1".equalsIgnoreCase(CacheUtil.getString("isOpenChangePay"))) {
            CoreManager.getCoreManager().tppChange(param);
            LogUtil.i("hdd-pay2");
        } else {
            LogUtil.i("hdd-pay3:"+param.getProductId());
            CoreManager.getCoreManager().paymentDefault(param);
        }
    }

    public void logout(){
        CoreManager.getCoreManager().logout();
    }

    public void postEvent(String eventName,Map<String,Object> data){
        CoreManager.getCoreManager().trackEvent(eventName,data);
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param context
     */
    public void saveImg(Bitmap bitmap, Context context) {
        // Hands the bitmap and context to ImageManager, whose permission results arrive through
        // onRequestPermissionsResult below.
        ImageManager.getInstance().saveImageToGalleryLegacy(bitmap, context);
    }

    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        ImageManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void csPopSingle(String json,String flag) {
        PaymentManager.getInstance().csPopSingle(json,flag);
    }
}
