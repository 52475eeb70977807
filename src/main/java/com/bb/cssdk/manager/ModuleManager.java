/*
 * Singleton registry that modules fill when they load, and that ContextManager and PaymentManager
 * read. Pay and login modules are stored by key, so registering a key again replaces the earlier
 * module. Lifecycle listeners collect in a list in registration order, and the pre-registration
 * and Firebase hooks hold one value each. Registering a pay module also hands it the game's
 * PaymentListener when one is already set.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.inter.ModActivityLifecycleListener;
import com.bb.cssdk.inter.ModFirebaseCallback;
import com.bb.cssdk.inter.ModLoginCallback;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.ModPregistrationCallback;
import com.bb.cssdk.inter.PaymentListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules that register themselves when they are loaded: pay, pre-registration reward,
 * activity lifecycle, login and Firebase.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    /**
     * A HashMap, so getPayCallbacks yields the modules in no particular order.
     */
    private final Map<String, ModPayCallback> payCallbacks = new HashMap<>();
    private final Map<String, ModLoginCallback> loginCallbacks = new HashMap<>();
    /**
     * Duplicates are kept, so a listener registered twice gets every event twice.
     */
    private final List<ModActivityLifecycleListener> activityLifecycleListeners = new ArrayList<>();
    private ModPregistrationCallback pre_registrationCallback;
    private ModFirebaseCallback modFirebaseCallback;

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The module gets the game's payment listener, whether the game set it before or after.
     */
    public void registerPayCallback(String key, ModPayCallback payCallback) {
        payCallbacks.put(key, payCallback);
        PaymentListener listener = PaymentManager.getInstance().getListener();
        if (listener != null) {
            payCallback.setPaymentListener(listener);
        }
    }

    /**
     * Null for a key that no module has registered.
     */
    public ModPayCallback getPayCallback(String key) {
        return payCallbacks.get(key);
    }

    public Collection<ModPayCallback> getPayCallbacks() {
        // Returns the map's live values view, not a copy, so it reflects later registrations.
        return payCallbacks.values();
    }

    public void registerPre_registrationCallback(ModPregistrationCallback callback) {
        pre_registrationCallback = callback;
    }

    public ModPregistrationCallback getPre_registrationCallback() {
        return pre_registrationCallback;
    }

    public void registerActivityLifecycleListener(ModActivityLifecycleListener listener) {
        activityLifecycleListeners.add(listener);
    }

    public List<ModActivityLifecycleListener> getActivityLifecycleListeners() {
        // Hands out the list itself, which ContextManager iterates on each lifecycle event.
        return activityLifecycleListeners;
    }

    public void registerLoginCallback(String key, ModLoginCallback callback) {
        loginCallbacks.put(key, callback);
    }

    public ModLoginCallback getLoginCallback(String key) {
        return loginCallbacks.get(key);
    }

    /**
     * Null until a Firebase module registers one.
     */
    public ModFirebaseCallback getModFirebaseCallback() {
        return modFirebaseCallback;
    }
}
