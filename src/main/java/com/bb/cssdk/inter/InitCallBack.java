/*
 * One-method callback, onFail, which carries no details about the failure.
 */
package com.bb.cssdk.inter;

public interface InitCallBack {
    void onFail();
}
