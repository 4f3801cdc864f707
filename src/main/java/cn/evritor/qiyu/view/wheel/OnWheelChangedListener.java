/*
 * Callback telling a listener that a wheel's value changed from old to new.
 */
package cn.evritor.qiyu.view.wheel;

/**
 * 轮子切换Listener
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
