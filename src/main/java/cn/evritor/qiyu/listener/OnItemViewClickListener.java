/*
 * Click callback that receives the clicked view and its item position.
 */
package cn.evritor.qiyu.listener;

import android.view.View;

public interface OnItemViewClickListener {
    void OnClick(View view, int position);
}
