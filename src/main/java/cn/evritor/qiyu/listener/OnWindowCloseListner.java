/*
 * Single callback, windowClose, which takes no arguments and returns nothing.
 */
package cn.evritor.qiyu.listener;

public interface OnWindowCloseListner {
    void windowClose();
}
