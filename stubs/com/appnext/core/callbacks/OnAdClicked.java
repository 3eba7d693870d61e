// Stand-in for the Appnext SDK, which can't be had here: one of the interstitial's callbacks.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
