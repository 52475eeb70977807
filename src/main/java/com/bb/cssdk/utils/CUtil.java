/*
 * A singleton of shared helpers: toasts posted to the UI thread, a filter that strips white space,
 * preference reads and writes through CacheUtil, an install id kept there, an email check, MD5 hex
 * hashing, and loading a class by its name.
 */
package com.bb.cssdk.utils;

import android.text.InputFilter;
import android.widget.Toast;

import com.bb.cssdk.manager.ContextManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

public class CUtil {
    private static final CUtil INSTANCE = new CUtil();
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    private static final String INSTALL_ID = "cs_install_id";

    public static CUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Loads a module by its class name, so that its static block registers it.
     */
    public void loadModule(String className) throws ClassNotFoundException {
        // Class.forName initializes the class, which runs its static blocks. It throws
        // ClassNotFoundException when no class has that name.
        Class.forName(className);
    }

    public String getSharedPreferencesString(String key) {
        return CacheUtil.getString(key);
    }

    public void setSharedPreferencesString(String key, String value) {
        CacheUtil.put(key, value);
    }

    public void showToast(final String msg) {
        ThreadUtil.runOnUiThread(() -> Toast.makeText(ContextManager.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * The filter of the account fields: white space is dropped.
     */
    public InputFilter getFilter() {
        // Returning null keeps the typed or pasted text as it is. Returning the stripped text
        // replaces it, so pasting "a b" inserts "ab".
        return (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            String kept = text.replaceAll("\\s", "");
            return kept.equals(text) ? null : kept;
        };
    }

    /**
     * A stable id of this install, made on first use.
     */
    public String getInstallId() {
        String id = CacheUtil.getString(INSTALL_ID);
        // CacheUtil.getString gives "" for a missing key. So the first call makes and stores a
        // random UUID, and later calls return that stored UUID.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            CacheUtil.put(INSTALL_ID, id);
        }
        return id;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads with zeros, because BigInteger drops leading zero bytes. Without the
            // padding, a digest that starts with a zero nibble would give fewer than 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure inside the try, including a null text, leaves as an unchecked
            // IllegalStateException, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
