/*
 * Callback that receives a scroll view's new and previous scroll positions on each change.
 */
package com.zalvezo.free.rrnk;

public interface ScrollViewListener{
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
