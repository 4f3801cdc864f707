/*
 * Shows the find-sensor layout. Its add-device button has an xUtils click handler bound to it, but
 * the handler currently does nothing when tapped.
 */
package cn.evritor.qiyu.ui.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;

import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 寻找传感器页面
 */
public class FindSensorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_sensor);
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.train_device_add)
    private void addEgg(View view) {
    }
}
