/*
 * Tells the game about a login, with its account id and token, or about a logout.
 */
package com.bb.cssdk.inter;

public interface AccountCallBack {
    void loginSuccess(String accountId, String token);

    void didLogout();
}
