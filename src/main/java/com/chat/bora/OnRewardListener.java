/*
 * Callbacks reporting each stage of a reward: loading, showing, closing, claiming or failing.
 */
package com.chat.bora;

public interface OnRewardListener {
    void onRewardAvailable();

    void onRewardFailed();

    void onRewardLoaded();

    void onRewardStarted();

    void onRewardShown();

    void onRewardClosed();

    void onRewardClaimed();

}
