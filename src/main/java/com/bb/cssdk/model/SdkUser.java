/*
 * Reads the account id, token, email and isRegister flag from a login reply's data object. Missing
 * keys give an empty string or 0 rather than null, and the fields never change after construction.
 */
package com.bb.cssdk.model;

import org.json.JSONObject;

/**
 * The account that a login reply describes.
 */
public class SdkUser {
    private final String accountId;
    private final String token;
    private final String email;
    private final int isRegister;

    public SdkUser(JSONObject data) {
        accountId = data.optString("accountId");
        token = data.optString("token");
        email = data.optString("email");
        isRegister = data.optInt("isRegister");
    }

    public String getAccountId() {
        return accountId;
    }

    public int getIsRegister() {
        return isRegister;
    }
}
