/*
 * Callback pair a dialog reports to, one for confirm and one for cancel.
 */
package cn.evritor.qiyu.listener;

public interface OnAlertDialogListener {
    void confirm();
    void cancel();
}
