/*
 * Callback reporting the index of an item tapped on a wheel.
 */
package cn.evritor.qiyu.view.wheel;

/**
 * 轮子点击事件Listener
 */
public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
