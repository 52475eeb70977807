/*
 * Shows a login and registration dialog that can't be cancelled, checks email and password input,
 * and passes accepted values to a LoginHelper callback, or starts a Facebook login. onCreate sizes
 * the window from the screen's orientation, then initView binds the views, attaches text watchers
 * and starts a 500 ms poll. While shouldKeepShowing is true, the poll, a system UI visibility
 * listener, an orientation sensor listener and app-wide activity lifecycle callbacks each call
 * show() again when the dialog is hidden, and some of them restore input saved in memory.
 * stopDialogStateMonitor clears that flag on submit, on the Facebook or btn_youke buttons, and on
 * dismiss or cancel. dismiss also resets the host activity's requested orientation and unregisters
 * the listeners.
 */
package com.bb.cssdk.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.ModLoginCallback;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * One onClick method serves every clickable view and branches on the view id. Nearly all state
 * lives in instance fields that are shared by the click handler, the keep-showing paths and the
 * save and restore helpers.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private TextView loginTabText, regTabText;
    private EditText accountEdit, pwdEdit, regAccountEdit, regRepwdEdit, regPwdEdit;
    private ImageView checkImg;
    /**
     * True while the register tab is showing. It decides which set of fields btn_sure checks and
     * which tab restoreUserInput brings back.
     */
    private boolean isFastReg = false;
    private Context mContext;
    /**
     * Set through init from the constructor. It receives onRegister, onLoginAccount and
     * onYoukeLogin, and it is handed on to the forgot-password dialog.
     */
    private LoginHelper mLoginCallback;
    /**
     * Each new dialog overwrites this, and stopDialogStateMonitor sets it back to null.
     */
    private static LoginDialog currentDialog; // 静态变量保存当前实例
    
    // 主线程Handler，用于UI刷新
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 保存原始屏幕方向
    private int originalOrientation = -1;
    
    // 屏幕方向监听器
    private OrientationEventListener orientationEventListener;
    
    // Activity生命周期监听
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    
    // 自动填充处理状态
    private boolean isHandlingAutofill = false;
    
    // 防止Dialog被意外关闭的标志
    private boolean shouldKeepShowing = true;
    
    // 是否正在处理屏幕旋转
    private boolean isHandlingOrientationChange = false;
    
    // 保存用户输入内容
    private String savedAccount = "";
    /**
     * These snapshot fields hold the values from the last saveUserInput call. They start out
     * empty, and restoreUserInput writes back only non-empty strings, so an empty snapshot leaves
     * a field's current text as it is.
     */
    private String savedPassword = "";
    private String savedRegAccount = "";
    private String savedRegPassword = "";
    private String savedRegRepassword = "";
    private boolean savedIsFastReg = false;
    private boolean savedCheckboxState = false;

    /**
     * The theme style is applied here. The fields are set before the first show() runs onCreate,
     * so the callback is in place before any view can be clicked.
     */
    public LoginDialog(Context context, LoginHelper callback) {
        super(context, R.style.CustomDialogStyle);
        this.mContext = context;
        setCancelable(false); // 禁止取消
        setCanceledOnTouchOutside(false); // 禁止点击外部关闭
        currentDialog = this; // 保存当前实例
        System.out.println("hdd11");
        // init only stores the callback. Views don't exist until onCreate.
        init(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById below depends on
        // it.
        setContentView(R.layout.activity_login);

        System.out.println("登录框被创建！");

        // 设置Dialog窗口属性
        Window window = getWindow();
        // getWindow() is checked for null only in this block. The code after it calls getWindow()
        // directly.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            
            // 获取屏幕尺寸
            float density = getContext().getResources().getDisplayMetrics().density;
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            
            // 根据屏幕方向设置合适的尺寸
            int dialogWidth, dialogHeight;
            // Landscape is taken to mean width greater than height in pixels. Each target size is
            // in dp and is turned into pixels by multiplying by density.
            if (screenWidth > screenHeight) {
                // 横屏：使用更宽的布局
                dialogWidth = (int) (400 * density);
                dialogHeight = (int) (320 * density);
            } else {
                // 竖屏
                dialogWidth = (int) (350 * density);
                dialogHeight = (int) (400 * density);
            }
            
            // 确保Dialog尺寸不会超出屏幕
            int maxWidth = screenWidth - (int)(20 * density); // 留20dp边距
            int maxHeight = screenHeight - (int)(40 * density); // 留40dp边距
            
            // Each dimension is capped at the screen size minus a margin. Example for a 1080x2340
            // px portrait screen at density 3: the target is 1050x1200, maxWidth is 1080-60=1020
            // and maxHeight is 2340-120=2220. The result is 1020x1200.
            dialogWidth = Math.min(dialogWidth, maxWidth);
            dialogHeight = Math.min(dialogHeight, maxHeight);
            
            // 设置Dialog尺寸
            params.width = dialogWidth;
            params.height = dialogHeight;
            // The flags statement below assigns params.flags rather than OR-ing into it, so any
            // window flags set before are replaced by these four. FLAG_NOT_TOUCH_MODAL lets
            // touches outside the dialog reach the windows behind it.
            params.gravity = Gravity.CENTER;
            
            // 设置窗口标志
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | 
                          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            
            // 设置窗口类型
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            
            // 应用设置
            window.setAttributes(params);
            
            // 设置窗口尺寸
            window.setLayout(dialogWidth, dialogHeight);
            
            // 设置软键盘显示模式
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            
            // 设置系统UI可见性变化监听，保持Dialog显示
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                // This runs whenever the system bars' visibility changes. It only re-shows the
                // dialog if shouldKeepShowing is still true.
                LogUtil.i("系统UI可见性变化: " + visibility);
                // 当系统UI变化时，确保Dialog保持显示
                if (shouldKeepShowing && !isShowing()) {
                    LogUtil.i("Dialog意外关闭，尝试重新显示");
                    // show() is posted to the main looper rather than called inline, so it runs
                    // after the current visibility dispatch has finished.
                    mainHandler.post(() -> {
                        try {
                            show();
                        } catch (Exception e) {
                            LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                        }
                    });
                }
            });
        }
        
        // 强制设置Dialog尺寸
        getWindow().getDecorView().post(() -> {
            // This runs once the decor view processes its message queue. It applies the width and
            // height that were stored in the attributes above again, without computing them anew.
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                
                // 重新设置上面按屏幕方向计算并限制在屏幕内的尺寸
                dialogWindow.setAttributes(params);
                // params.width and params.height come back from getAttributes(), so they are the
                // clamped pixel values set earlier in onCreate.
                dialogWindow.setLayout(params.width, params.height);
                
                // 设置窗口标志
                dialogWindow.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                );
                
                // 设置软键盘显示模式
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        });
        
        // initView must come before setupOrientationListener and any restoreUserInput call,
        // because those use the view fields without null checks. initData has no body.
        initView();
        initData();
        
        // 在Dialog显示后再次设置尺寸，确保生效
        getWindow().getDecorView().post(() -> {
            // This second posted block is queued after the first one and runs after it. It keeps
            // the current size, makes sure gravity is centered and clears FLAG_FULLSCREEN.
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                
                params.gravity = Gravity.CENTER;
                
                // 重新设置标志，确保Dialog始终显示
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // This masks out FLAG_FULLSCREEN and leaves every other flag bit unchanged.
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                
                dialogWindow.setAttributes(params);
                dialogWindow.setLayout(params.width, params.height);
            }
        });
        
        // 防止解锁屏幕后Dialog消失
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // These calls run synchronously, before either posted runnable executes. So the posted
        // blocks set these flags and the soft input mode a second time.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener is set up only when mContext is an Activity. Otherwise no orientation or
        // lifecycle handling is installed.
        setupOrientationListener();
    }

    /**
     * Runs on every Facebook button click. It registers the module callback, then a Facebook
     * result callback on CoreManager's callback manager. On success, the access token string and
     * user id go to CoreManager.thirdLoginRequest. Cancel and error are ignored.
     */
    private void initFbCallback() {
        initCallback();
        LoginManager.getInstance().registerCallback(CoreManager.getCoreManager().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Both values are read from the same AccessToken object in the LoginResult.
                CoreManager.getCoreManager().thirdLoginRequest(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
                LogUtil.i("Facebook登录成功");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Builds a ModLoginCallback whose methods only log or do nothing. It registers it with
     * ModuleManager under the FBLogin action name, which UtilActivity is started with in onClick.
     */
    private static void initCallback() {
        ModLoginCallback modLoginCallback = new ModLoginCallback() {
            @Override
            public void event(String event, Bundle extras) {
                LogUtil.i("登录事件4");
            }

            @Override
            public void login(Activity activity, LoginHelper callback) {
            }

            @Override
            public void loginReal(Activity activity) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogUtil.i("处理Facebook登录");
            }
        };
        // The key is the enum constant's name() string. It has to match the action_key extra that
        // onClick puts into the UtilActivity intent.
        ModuleManager.getInstance().registerLoginCallback(UtilActivity.ACTION.FBLogin.name(), modLoginCallback);
    }


    /**
     * Only stores the callback. It is called once, from the constructor.
     */
    private void init(LoginHelper callback) {
        mLoginCallback = callback;
    }
    
    /**
     * 设置屏幕方向监听器，防止屏幕旋转时Dialog消失
     */
    private void setupOrientationListener() {
        // originalOrientation stays -1 unless this branch runs. restoreScreenOrientation reads it
        // only under the same instanceof check.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            
            // 保存原始屏幕方向
            originalOrientation = activity.getRequestedOrientation();
            
            // OrientationEventListener reports sensor angles in degrees, and it keeps calling back
            // as the device moves, not only on a full rotation. So every callback while the dialog
            // is showing starts a save, a dismiss and a delayed show.
            orientationEventListener = new OrientationEventListener(activity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // The input is saved synchronously before the dismiss is posted, so the
                    // snapshot reflects the fields as they are at this callback.
                    if (shouldKeepShowing && isShowing()) {
                        LogUtil.i("检测到屏幕旋转，Dialog跟随旋转 - 角度: " + orientation);
                        
                        // 保存当前用户输入
                        saveUserInput();
                        
                        // 通过Handler在主线程处理
                        mainHandler.post(() -> {
                            // The dismiss() in this block is this class's override. It clears
                            // shouldKeepShowing, disables and nulls this listener and unregisters
                            // the lifecycle callbacks before the delayed show() below runs.
                            try {
                                // 临时隐藏Dialog，然后重新显示以适应新的屏幕尺寸
                                dismiss();
                                // There is a 300 ms gap between dismiss and show. During it, the
                                // 500 ms poll may run with isShowing() false.
                                mainHandler.postDelayed(() -> {
                                    try {
                                        // show() runs first so the dialog's views are attached
                                        // again before restoreUserInput writes text into them and
                                        // switches the tab.
                                        show();
                                        // 恢复用户输入内容
                                        restoreUserInput();
                                        LogUtil.i("Dialog已重新显示并恢复输入内容");
                                    } catch (Exception e) {
                                        LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                                    }
                                }, 300); // 延迟300ms重新显示
                            } catch (Exception e) {
                                LogUtil.i("处理屏幕旋转时发生错误: " + e.getMessage());
                            }
                        });
                    }
                }
            };
            
            // 启用方向监听器
            if (orientationEventListener.canDetectOrientation()) {
                // enable() is called only if the sensor can report orientation. Otherwise the
                // listener object exists but never fires.
                orientationEventListener.enable();
                LogUtil.i("已启用屏幕方向监听器");
            } else {
                LogUtil.i("设备不支持屏幕方向检测");
            }
            
            // 设置Activity生命周期监听，防止重新创建时Dialog消失
            setupActivityLifecycleListener(activity);
        }
    }
    
    /**
     * 设置Activity生命周期监听器
     */
    private void setupActivityLifecycleListener(Activity activity) {
        // The instanceof test is false only when getApplication() returns null, so it works as a
        // null check.
        if (activity.getApplication() instanceof Application) {
            Application app = activity.getApplication();
            // These callbacks receive events for every activity in the app. Each handler first
            // compares the activity with mContext by reference, so only that exact object triggers
            // any work.
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // isHandlingOrientationChange is set before the 500 ms delay. That makes the
                    // polling runnable skip its own show() while this delayed check is pending,
                    // and the flag is cleared when the check has run.
                    if (activity == mContext && shouldKeepShowing) {
                        LogUtil.i("Activity重新创建，检查Dialog状态");
                        // Activity重新创建时，延迟检查Dialog状态
                        isHandlingOrientationChange = true;
                        mainHandler.postDelayed(() -> {
                            if (shouldKeepShowing && !isShowing()) {
                                LogUtil.i("Activity重新创建后重新显示Dialog并恢复输入内容");
                                try {
                                    show();
                                    restoreUserInput();
                                } catch (Exception e) {
                                    LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                                }
                            }
                            isHandlingOrientationChange = false;
                        }, 500);
                    }
                }
                
                @Override
                public void onActivityStarted(Activity activity) {
                    // The started handler re-shows without restoring input. The resumed handler
                    // below re-shows and also restores the saved snapshot.
                    if (activity == mContext && shouldKeepShowing) {
                        LogUtil.i("Activity启动，检查Dialog状态");
                        // 确保Dialog在Activity启动时保持显示
                        if (!isShowing()) {
                            LogUtil.i("Dialog未显示，尝试重新显示");
                            mainHandler.post(() -> {
                                try {
                                    show();
                                } catch (Exception e) {
                                    LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                                }
                            });
                        }
                    }
                }
                
                @Override
                public void onActivityResumed(Activity activity) {
                    // If both started and resumed find the dialog hidden, each posts its own
                    // show().
                    if (activity == mContext && shouldKeepShowing) {
                        LogUtil.i("Activity恢复，检查Dialog状态");
                        // 确保Dialog在Activity恢复时保持显示
                        if (!isShowing()) {
                            LogUtil.i("Activity恢复后重新显示Dialog并恢复输入内容");
                            mainHandler.post(() -> {
                                try {
                                    show();
                                    restoreUserInput();
                                } catch (Exception e) {
                                    LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                                }
                            });
                        }
                    }
                }
                
                // The paused, stopped and save-state callbacks are left empty, so the dialog
                // doesn't react to those events.
                @Override
                public void onActivityPaused(Activity activity) {
                    // 不处理暂停时的Dialog状态，让Dialog自然显示
                }
                
                @Override
                public void onActivityStopped(Activity activity) {
                    // 不处理停止时的Dialog状态，让Dialog自然显示
                }
                
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    // 不处理保存状态时的Dialog状态
                }
                
                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Stops the keep-showing poll and the orientation listener, and unregisters
                    // itself when the host activity is destroyed, so nothing keeps a reference to
                    // this dialog.
                    if (activity == mContext) {
                        LogUtil.i("Activity销毁，清理生命周期监听器");
                        stopDialogStateMonitor();
                        if (orientationEventListener != null) {
                            orientationEventListener.disable();
                        }
                        // 清理监听器
                        if (activityLifecycleCallbacks != null) {
                            // Unregistering from inside a callback is done on the same app object
                            // captured above. Setting the field to null makes
                            // restoreScreenOrientation skip a second unregister. The orientation
                            // listener is disabled here but not set to null.
                            app.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                            activityLifecycleCallbacks = null;
                        }
                    }
                }
            };
            
            // Registration is app-wide, so it lasts until one of the two unregister paths runs:
            // destruction of mContext or restoreScreenOrientation.
            app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }
    
    /**
     * 恢复屏幕方向
     */
    private void restoreScreenOrientation() {
        // Called from dismiss. It puts back the requested orientation captured in
        // setupOrientationListener and releases both listeners. Nulling them makes a repeated
        // dismiss skip that cleanup.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.setRequestedOrientation(originalOrientation);
            LogUtil.i("已恢复原始屏幕方向");
            
            // 清理方向监听器
            if (orientationEventListener != null) {
                orientationEventListener.disable();
                orientationEventListener = null;
                LogUtil.i("已清理屏幕方向监听器");
            }
            
            // 清理Activity生命周期监听器
            if (activityLifecycleCallbacks != null && activity.getApplication() instanceof Application) {
                Application app = activity.getApplication();
                app.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                activityLifecycleCallbacks = null;
                LogUtil.i("已清理Activity生命周期监听器");
            }
        }
    }
    
    /**
     * 设置自动填充处理状态
     */
    private void setAutofillHandling(boolean handling) {
        // The flag is read only by the afterTextChanged handlers of the account and password
        // fields, to decide whether to queue a reset.
        isHandlingAutofill = handling;
        LogUtil.i("自动填充处理状态: " + (handling ? "开始" : "结束"));
    }
    
    /**
     * 启动Dialog状态监控
     */
    private void startDialogStateMonitor() {
        // The runnable posts itself again every 500 ms for as long as shouldKeepShowing is true,
        // and it checks the flag again on each run. So after stopDialogStateMonitor it runs at
        // most once more and then stops. A new chain starts each time initView runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldKeepShowing && !isShowing()) {
                    LogUtil.i("检测到Dialog意外关闭，尝试重新显示");
                    // 如果Dialog意外关闭，尝试重新显示
                    if (!isHandlingOrientationChange) {
                        // show() is wrapped in a try block so that a failure, for example when the
                        // host window is gone, only logs and the poll keeps going.
                        try {
                            show();
                        } catch (Exception e) {
                            LogUtil.i("重新显示Dialog失败: " + e.getMessage());
                        }
                    } else {
                        LogUtil.i("正在处理屏幕旋转，延迟重新显示Dialog");
                    }
                }
                // 继续监控
                if (shouldKeepShowing) {
                    mainHandler.postDelayed(this, 500); // 每500ms检查一次
                }
            }
        }, 500);
    }
    
    /**
     * 停止Dialog状态监控
     */
    private void stopDialogStateMonitor() {
        // Nothing in this class sets shouldKeepShowing back to true. Once it is cleared, the poll,
        // the system UI listener and the lifecycle handlers stop re-showing this instance for the
        // rest of its life.
        shouldKeepShowing = false;
        currentDialog = null; // 清除静态实例
    }
    
    /**
     * 保存用户输入内容
     */
    private void saveUserInput() {
        // 保存用户输入内容到内存
        if (accountEdit != null) {
            // Each view is checked for null, so this is a no-op for any field that initView hasn't
            // bound yet.
            savedAccount = accountEdit.getText().toString();
        }
        if (pwdEdit != null) {
            savedPassword = pwdEdit.getText().toString();
        }
        if (regAccountEdit != null) {
            savedRegAccount = regAccountEdit.getText().toString();
        }
        if (regPwdEdit != null) {
            savedRegPassword = regPwdEdit.getText().toString();
        }
        if (regRepwdEdit != null) {
            savedRegRepassword = regRepwdEdit.getText().toString();
        }
        if (checkImg != null) {
            // Tag "1" means checked. initView sets the tag to "0" before any save can run, so
            // getTag() isn't null here once the views are bound.
            savedCheckboxState = "1".equals(checkImg.getTag().toString());
        }
        // The tab mode is saved as well, so a re-show can reopen the register tab.
        savedIsFastReg = isFastReg;
        
        LogUtil.i("已保存用户输入内容 - 账号:" + savedAccount + ", 密码:" + (savedPassword.isEmpty() ? "空" : "已输入") + 
                 ", 注册模式:" + savedIsFastReg + ", 复选框:" + savedCheckboxState);
    }
    
    /**
     * 恢复用户输入内容
     */
    private void restoreUserInput() {
        // 恢复用户输入内容
        if (accountEdit != null && !savedAccount.isEmpty()) {
            // Only non-empty snapshots are written back, so a field the user cleared before the
            // save keeps whatever text the re-shown view has.
            accountEdit.setText(savedAccount);
        }
        if (pwdEdit != null && !savedPassword.isEmpty()) {
            pwdEdit.setText(savedPassword);
        }
        if (regAccountEdit != null && !savedRegAccount.isEmpty()) {
            regAccountEdit.setText(savedRegAccount);
        }
        if (regPwdEdit != null && !savedRegPassword.isEmpty()) {
            regPwdEdit.setText(savedRegPassword);
        }
        if (regRepwdEdit != null && !savedRegRepassword.isEmpty()) {
            regRepwdEdit.setText(savedRegRepassword);
        }
        
        // 恢复登录/注册模式
        if (savedIsFastReg) {
            // These mirror the two tab branches in onClick. loginTabText and regTabText are used
            // without null checks, so this method must only run after initView.
            loginTabText.setBackgroundResource(R.drawable.selector_left_round);
            regTabText.setBackgroundResource(R.drawable.selector_right_blue_round);
            findViewById(R.id.layout_reg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_youke).setVisibility(View.GONE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            loginTabText.setTextColor(mContext.getResources().getColor(R.color.blue));
            regTabText.setTextColor(mContext.getResources().getColor(R.color.white));
            isFastReg = true;
        } else {
            loginTabText.setBackgroundResource(R.drawable.selector_left_blue_round);
            regTabText.setBackgroundResource(R.drawable.selector_right_round);
            findViewById(R.id.layout_reg).setVisibility(View.GONE);
            findViewById(R.id.layout_youke).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            loginTabText.setTextColor(mContext.getResources().getColor(R.color.white));
            regTabText.setTextColor(mContext.getResources().getColor(R.color.blue));
            isFastReg = false;
        }
        
        // 恢复复选框状态
        if (checkImg != null) {
            // This sets both the tag and the drawable, keeping the tag that onClick and the
            // btn_sure checks read in step with the image.
            if (savedCheckboxState) {
                checkImg.setTag("1");
                checkImg.setImageDrawable(mContext.getDrawable(R.mipmap.ic_checkbox_checked));
            } else {
                checkImg.setTag("0");
                checkImg.setImageDrawable(mContext.getDrawable(R.mipmap.ic_checkbox_uncheck));
            }
        }
        
        LogUtil.i("已恢复用户输入内容 - 账号:" + savedAccount + ", 密码:" + (savedPassword.isEmpty() ? "空" : "已恢复") + 
                 ", 注册模式:" + savedIsFastReg + ", 复选框:" + savedCheckboxState);
    }

    /**
     * 设置自动填充监听器，优化自动填充时的Dialog显示
     */
    private void setupAutofillListeners() {
        // 为账户输入框添加监听器
        accountEdit.addTextChangedListener(new TextWatcher() {
            // No-op. Only onTextChanged and afterTextChanged in this watcher do work.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 检测自动填充
                boolean isAutofill = count > 1 && before == 0 && s.length() > 5; // 简单的自动填充检测
                if (isAutofill) {
                    setAutofillHandling(true);
                    LogUtil.i("检测到自动填充，账户输入框文本变化: " + s.toString());
                }
                
                // 使用Handler包装UI更新操作
                mainHandler.post(() -> {
                    // The posted block only logs. isAutofill is a local captured when the change
                    // happened.
                    try {
                        if (isAutofill) {
                            LogUtil.i("正在处理自动填充的账户信息");
                        }
                    } catch (Exception e) {
                        LogUtil.i("处理账户输入框文本变化时发生错误: " + e.getMessage());
                    }
                });
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mainHandler.post(() -> {
                    try {
                        // Each change asks for a new layout pass on the main looper. While the
                        // flag is set, each change also queues a reset 1 s later, so several
                        // resets can be pending at once.
                        accountEdit.requestLayout();
                        // 延迟重置自动填充状态
                        if (isHandlingAutofill) {
                            mainHandler.postDelayed(() -> {
                                setAutofillHandling(false);
                                LogUtil.i("自动填充账户信息完成");
                            }, 1000);
                        }
                    } catch (Exception e) {
                        LogUtil.i("刷新账户输入框时发生错误: " + e.getMessage());
                    }
                });
            }
        });
        
        // 为密码输入框添加监听器
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 检测自动填充
                boolean isAutofill = count > 1 && before == 0 && s.length() > 3; // 简单的自动填充检测
                // The same test as for the account field, but with a length threshold above 3.
                // Pasting 4 characters into an empty password field counts as autofill, and
                // pasting 3 does not.
                if (isAutofill) {
                    setAutofillHandling(true);
                    LogUtil.i("检测到自动填充，密码输入框文本变化");
                }
                
                // 使用Handler包装UI更新操作
                mainHandler.post(() -> {
                    try {
                        if (isAutofill) {
                            LogUtil.i("正在处理自动填充的密码信息");
                        }
                    } catch (Exception e) {
                        LogUtil.i("处理密码输入框文本变化时发生错误: " + e.getMessage());
                    }
                });
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mainHandler.post(() -> {
                    try {
                        // pwdEdit also has the watcher added in initView, so every password change
                        // triggers two requestLayout posts.
                        pwdEdit.requestLayout();
                        // 延迟重置自动填充状态
                        if (isHandlingAutofill) {
                            mainHandler.postDelayed(() -> {
                                setAutofillHandling(false);
                                LogUtil.i("自动填充密码信息完成");
                            }, 1000);
                        }
                    } catch (Exception e) {
                        LogUtil.i("刷新密码输入框时发生错误: " + e.getMessage());
                    }
                });
            }
        });
        
        // 为注册账户输入框添加监听器
        regAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 使用Handler包装UI更新操作
                mainHandler.post(() -> {
                    try {
                        // The full text of the register account field is logged on every change.
                        LogUtil.i("注册账户输入框文本变化: " + s.toString());
                    } catch (Exception e) {
                        LogUtil.i("处理注册账户输入框文本变化时发生错误: " + e.getMessage());
                    }
                });
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mainHandler.post(() -> {
                    try {
                        // Same requestLayout post pattern as above, with no autofill tracking for
                        // the register fields.
                        regAccountEdit.requestLayout();
                    } catch (Exception e) {
                        LogUtil.i("刷新注册账户输入框时发生错误: " + e.getMessage());
                    }
                });
            }
        });
        
        // 为注册密码输入框添加监听器
        regPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 使用Handler包装UI更新操作
                mainHandler.post(() -> {
                    try {
                        // Unlike the account watcher, this only logs that a change happened and
                        // not the text.
                        LogUtil.i("注册密码输入框文本变化");
                    } catch (Exception e) {
                        LogUtil.i("处理注册密码输入框文本变化时发生错误: " + e.getMessage());
                    }
                });
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mainHandler.post(() -> {
                    try {
                        // regPwdEdit also has a watcher from initView, so each change posts layout
                        // work twice.
                        regPwdEdit.requestLayout();
                    } catch (Exception e) {
                        LogUtil.i("刷新注册密码输入框时发生错误: " + e.getMessage());
                    }
                });
            }
        });
        
        // 为确认密码输入框添加监听器
        regRepwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 使用Handler包装UI更新操作
                mainHandler.post(() -> {
                    try {
                        // Logs without the field's contents.
                        LogUtil.i("确认密码输入框文本变化");
                    } catch (Exception e) {
                        LogUtil.i("处理确认密码输入框文本变化时发生错误: " + e.getMessage());
                    }
                });
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mainHandler.post(() -> {
                    try {
                        // regRepwdEdit also has a watcher from initView, so each change posts
                        // requestLayout twice.
                        regRepwdEdit.requestLayout();
                    } catch (Exception e) {
                        LogUtil.i("刷新确认密码输入框时发生错误: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Order matters. All five EditTexts must be bound before setupAutofillListeners, which
     * dereferences each of them. The poll starts before the click listeners are attached.
     */
    private void initView() {
        setCanceledOnTouchOutside(false);
        // 登录注册标签
        loginTabText = findViewById(R.id.text_login_tab);
        regTabText = findViewById(R.id.text_reg_tab);

        // 登录部分
        accountEdit = findViewById(R.id.edit_account);
        // The account field uses the input filter supplied by CUtil. The register account field
        // below gets the same kind of filter.
        accountEdit.setFilters(new InputFilter[]{CUtil.getInstance().getFilter()});
        // The login field is prefilled from the shared preference key "cs_email", but only when
        // that value isn't empty.
        if (!TextUtils.isEmpty(CUtil.getInstance().getSharedPreferencesString("cs_email"))) {
            accountEdit.setText(CUtil.getInstance().getSharedPreferencesString("cs_email"));
        }
        pwdEdit = findViewById(R.id.edit_pwd);
        // This is the first of two watchers on pwdEdit. The other is added in
        // setupAutofillListeners, and both run on every change.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新布局
                pwdEdit.post(() -> {
                    pwdEdit.requestLayout();
                });
            }
        });
        checkImg = findViewById(R.id.img_check);
        // The initial tag "0" means unchecked. Every later tag read, in onClick, saveUserInput and
        // the btn_sure checks, relies on it being set here.
        checkImg.setTag("0");

        // 注册部分
        regPwdEdit = findViewById(R.id.edt_reg_pwd);
        // The first of two watchers on regPwdEdit. It posts requestLayout through the view's own
        // queue.
        regPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新布局
                regPwdEdit.post(() -> {
                    regPwdEdit.requestLayout();
                });
            }
        });
        // The first of two watchers on the confirm field, following the same pattern.
        regRepwdEdit = findViewById(R.id.edt_reg_repwd);
        regRepwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新布局
                regRepwdEdit.post(() -> {
                    regRepwdEdit.requestLayout();
                });
            }
        });
        regAccountEdit = findViewById(R.id.edt_reg_account);
        regAccountEdit.setFilters(new InputFilter[]{CUtil.getInstance().getFilter()});
        // This sets the email input variation on the register field only. accountEdit keeps its
        // layout-defined input type.
        regAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // 确保所有输入框都能正确获取焦点
        accountEdit.setFocusable(true);
        accountEdit.setFocusableInTouchMode(true);
        regAccountEdit.setFocusable(true);
        regAccountEdit.setFocusableInTouchMode(true);
        pwdEdit.setFocusable(true);
        pwdEdit.setFocusableInTouchMode(true);
        regPwdEdit.setFocusable(true);
        regPwdEdit.setFocusableInTouchMode(true);
        regRepwdEdit.setFocusable(true);
        regRepwdEdit.setFocusableInTouchMode(true);

        // 为输入框添加自动填充监听器，防止自动填充时Dialog消失
        setupAutofillListeners();
        
        // 启动Dialog状态监控
        startDialogStateMonitor();

        // img_check and terms_text both lead to the same checkbox toggle in onClick.
        loginTabText.setOnClickListener(this);
        regTabText.setOnClickListener(this);
        findViewById(R.id.img_check).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_youke).setOnClickListener(this);
        findViewById(R.id.text_forget_pwd).setOnClickListener(this);
        findViewById(R.id.terms_text).setOnClickListener(this);
        findViewById(R.id.text_service).setOnClickListener(this);
        findViewById(R.id.text_privacy).setOnClickListener(this);
        findViewById(R.id.image_fb).setOnClickListener(this);
    }

    private void initData() {

    }

    /**
     * The handler is a series of separate if blocks, each testing a different id. The btn_sure
     * branch returns early on the first failed check, so stopDialogStateMonitor isn't reached and
     * the keep-showing paths stay active.
     */
    @Override
    public void onClick(View v) {
        // 切换到登录页面
        if (v.getId() == R.id.text_login_tab) {
            // The login tab shows layout_login and layout_youke, hides layout_reg and swaps the
            // tab colors. restoreUserInput repeats this for the non-register case.
            regTabText.setBackgroundResource(R.drawable.selector_right_round);
            loginTabText.setBackgroundResource(R.drawable.selector_left_blue_round);
            findViewById(R.id.layout_reg).setVisibility(View.GONE);
            findViewById(R.id.layout_youke).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            loginTabText.setTextColor(mContext.getResources().getColor(R.color.white));
            regTabText.setTextColor(mContext.getResources().getColor(R.color.blue));
            isFastReg = false;
        }
        // Facebook登录
        if (v.getId() == R.id.image_fb) {
            // 停止Dialog状态监控，因为要打开Activity
            stopDialogStateMonitor();
            
            // The monitor is stopped first, so moving to a Facebook screen isn't undone by the
            // poll or the lifecycle handlers calling show() again.
            initFbCallback();
            // A config value of "1" starts the SDK's LoginManager directly from
            // ContextManager.CURRENT_ACTIVITY with three read permissions. Any other value
            // launches UtilActivity with the FBLogin action name as its action_key extra.
            if (CacheUtil.getUrlJsonConfig("FBServiceType").equals("1")) {
                LoginManager.getInstance().logInWithReadPermissions(ContextManager.CURRENT_ACTIVITY,
                        Arrays.asList("gaming_profile", "gaming_user_picture", "user_friends"));
            } else {
                Intent intent = new Intent(ContextManager.CURRENT_ACTIVITY, UtilActivity.class);
                intent.putExtra("action_key",  UtilActivity.ACTION.FBLogin.name());
                ContextManager.CURRENT_ACTIVITY.startActivity(intent);
            }
        }
        // 切换到注册页面
        if (v.getId() == R.id.text_reg_tab) {
            loginTabText.setBackgroundResource(R.drawable.selector_left_round);
            regTabText.setBackgroundResource(R.drawable.selector_right_blue_round);
            findViewById(R.id.layout_reg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_youke).setVisibility(View.GONE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            loginTabText.setTextColor(mContext.getResources().getColor(R.color.blue));
            regTabText.setTextColor(mContext.getResources().getColor(R.color.white));
            isFastReg = true;
        }
        // The tag toggles between "0" and "1", and the drawable is swapped to match.
        if (v.getId() == R.id.img_check || v.getId() == R.id.terms_text) {
            if (checkImg.getTag().toString().equals("0")) {
                checkImg.setTag("1");
                checkImg.setImageDrawable(mContext.getDrawable(R.mipmap.ic_checkbox_checked));
            } else {
                checkImg.setTag("0");
                checkImg.setImageDrawable(mContext.getDrawable(R.mipmap.ic_checkbox_uncheck));
            }
        }
        // 快速注册/登录
        if (v.getId() == R.id.btn_sure) {
            // Register mode checks, in order: empty email, email format, empty password, empty
            // confirmation, length under 6, mismatch, then terms. Example: "abc12" in both
            // password fields fails the length check before the mismatch check is reached.
            if (isFastReg) {
                if (TextUtils.isEmpty(regAccountEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.email_empty_error));
                    return;
                }
                if (!CUtil.checkEmail(regAccountEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.email_format_error));
                    return;
                }
                if (TextUtils.isEmpty(regPwdEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.password_empty_error));
                    return;
                }
                if (TextUtils.isEmpty(regRepwdEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.input_password_again_hint));
                    return;
                }
                if (regPwdEdit.getText().toString().length() < 6) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.password_length_error));
                    return;
                }
                
                if (!regPwdEdit.getText().toString().equals(regRepwdEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.password_mismatch_error));
                    return;
                }
                if (checkImg.getTag().toString().equals("0")) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.terms_not_checked_error));
                    return;
                }
                // The register callback gets the account and password. The dialog is not dismissed
                // here, but monitoring stops below.
                mLoginCallback.onRegister(regAccountEdit.getText().toString(), regPwdEdit.getText().toString());
            } else {
                // Login mode runs the same checks except confirmation and mismatch: empty email,
                // format, empty password, length under 6, then terms.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.email_empty_error));
                    return;
                }
                if (!CUtil.checkEmail(accountEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.email_format_error));
                    return;
                }
                if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.password_empty_error));
                    return;
                }
                if (pwdEdit.getText().toString().length() < 6) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.password_length_error));
                    return;
                }
                if (checkImg.getTag().toString().equals("0")) {
                    CUtil.getInstance().showToast(getContext().getString(R.string.terms_not_checked_error));
                    return;
                }
                mLoginCallback.onLoginAccount(accountEdit.getText().toString(), pwdEdit.getText().toString());
            }
            // 停止Dialog状态监控
            stopDialogStateMonitor();
        }
        // 游客登录
        if (v.getId() == R.id.btn_youke) {
            // This branch runs no input or terms checks before calling the callback, and then
            // stops the monitor.
            mLoginCallback.onYoukeLogin();
            // 停止Dialog状态监控
            stopDialogStateMonitor();
        }
        // 打开忘记密码窗口
        if (v.getId() == R.id.text_forget_pwd) {
            // The forgot-password dialog opens on top of this one. This dialog stays showing and
            // its monitor keeps running.
            FrogetPwdDialog dialog = new FrogetPwdDialog(mContext, mLoginCallback);
            dialog.show();
        }
        // 隐私政策
        if (v.getId() == R.id.text_privacy) {
            // Each policy dialog is built from HTML cached under its key and shown on top.
            CommonWebViewDailog dialog = new CommonWebViewDailog(mContext, CacheUtil.getString("privacyPolicyHtml"));
            dialog.show();
        }
        // 服务协议
        if (v.getId() == R.id.text_service) {
            CommonWebViewDailog dialog = new CommonWebViewDailog(mContext, CacheUtil.getString("userProtectHtml"));
            dialog.show();
        }
    }

    /**
     * The flag is cleared first so that no re-show path fires during teardown. Next the requested
     * orientation is restored and the listeners are released, and only then does the window close.
     */
    @Override
    public void dismiss() {
        // 停止Dialog状态监控
        stopDialogStateMonitor();
        restoreScreenOrientation();
        
        // 手动关闭Dialog
        super.dismiss();
    }
    
    /**
     * super.cancel() finishes by calling dismiss(), which dispatches to the override above, so
     * orientation and listener cleanup happen on this path too. setCancelable(false) blocks the
     * back key but not a direct call to cancel().
     */
    @Override
    public void cancel() {
        // 停止Dialog状态监控
        stopDialogStateMonitor();
        
        // 手动关闭Dialog
        super.cancel();
    }
}
