/*
 * Callbacks marking when a wheel's scrolling starts and when it finishes.
 */
package cn.evritor.qiyu.view.wheel;

/**
 * 轮子滑动事件Listener
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
