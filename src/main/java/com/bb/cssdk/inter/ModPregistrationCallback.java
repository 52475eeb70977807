/*
 * Module hook that checks whether a reward is available and consumes it.
 */
package com.bb.cssdk.inter;

public interface ModPregistrationCallback {
    boolean checkRewardAvailable();

    void consumeReward();
}
