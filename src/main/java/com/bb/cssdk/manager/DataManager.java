/*
 * Process-wide singleton that holds the logged-in user; the request builders and makePayParam read
 * its account id.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.model.SdkUser;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    private SdkUser currentUser;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentUser(SdkUser user) {
        // Passing null counts as logged out.
        currentUser = user;
    }

    /**
     * "" while no user is logged in.
     */
    public String getAccountId() {
        return currentUser == null ? "" : currentUser.getAccountId();
    }
}
