/*
 * Shows a popup that slides in from the bottom with camera, media store and cancel buttons. All
 * three clicks go to the caller's single listener, which tells them apart by view id. The popup
 * keeps no state of its own and never dismisses itself, so the listener must call dismiss() when
 * it acts.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.evritor.qiyu.R;

public class PickPhotoView extends PopupWindow{

    private View mPickPhotoView;
    private Button mFromCamera;
    private Button mFromMediaStore;
    private Button mCancel;

    public PickPhotoView(Context context, View.OnClickListener onClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPickPhotoView = inflater.inflate(R.layout.pick_photo_view, null);
        setContentView(mPickPhotoView);
        // Spans the full screen width but only as much height as its content needs.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        update();

        mFromCamera = (Button) mPickPhotoView.findViewById(R.id.b_from_camera);
        mFromMediaStore = (Button) mPickPhotoView.findViewById(R.id.b_media_store);
        mCancel = (Button) mPickPhotoView.findViewById(R.id.b_pick_photo_cancel);

        mFromCamera.setOnClickListener(onClick);
        mFromMediaStore.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
    }
}
