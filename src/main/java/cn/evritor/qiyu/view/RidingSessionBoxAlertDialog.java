/*
 * Shows a fixed riding-data alert layout in a transparent, bottom-animated dialog and offers
 * chainable setters that each return this. The constructor inflates the layout and caches every
 * child view in setCustomView, so all setters work right after construction and before show(). The
 * bottom area has two modes: a positive/negative pair inside l_bottom, or a single confirm button
 * that setComfirmText swaps in. Click listeners do not dismiss the dialog on their own, so a
 * listener must call dismiss() when needed.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;

public class RidingSessionBoxAlertDialog extends Dialog {
    /**
     * Size codes read by setCustomView: SIZE_NORMAL wraps the content height, and SIZE_LARGE uses
     * the screen height minus 100dp.
     */
    public static final int SIZE_SMALL = 1;
    public static final int SIZE_NORMAL = 2;
    public static final int SIZE_LARGE = 3;

    private ImageView img_icon;
    private RelativeLayout mPositive;
    private RelativeLayout mNegative;
    private LinearLayout l_top;
    private LinearLayout l_bottom;
    private View view_line;
    private TextView mTitleText;
    private TextView mPositiveText;
    private TextView mNegativeText;
    private TextView single_button_confirm;
    private TextView mContentEditText;

    public RidingSessionBoxAlertDialog(Context context) {
        super(context, R.style.qiyu_dialog);
        setCustomView(SIZE_NORMAL);
    }
    public RidingSessionBoxAlertDialog(Context context, int size) {
        super(context, R.style.qiyu_dialog);
        setCustomView(size);
    }

    public RidingSessionBoxAlertDialog(Context context, int size, int style) {
        super(context, style);
        setCustomView(size);
    }

    /**
     * Binds all the cached view fields, so it must run in the constructor before any setter
     * touches them.
     */
    private void setCustomView(int size) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.ridingdata_alert_dialog, null);
        mPositive = (RelativeLayout) customView.findViewById(R.id.r_positive);
        mNegative = (RelativeLayout) customView.findViewById(R.id.r_negtive);
        mTitleText = (TextView) customView.findViewById(R.id.t_dialog_title);
        img_icon = (ImageView) customView.findViewById(R.id.img_icon);
        view_line = (View) customView.findViewById(R.id.view_line);
        mContentEditText = (TextView) customView.findViewById(R.id.tv_service_dialog);
        mPositiveText = (TextView) customView.findViewById(R.id.t_positive_text);
        mNegativeText = (TextView) customView.findViewById(R.id.t_negative_text);
        single_button_confirm = (TextView) customView.findViewById(R.id.single_button_confirm);
        l_top = (LinearLayout) customView.findViewById(R.id.l_top);
        l_bottom = (LinearLayout) customView.findViewById(R.id.l_bottom);

        // The transparent window background lets the layout's own shape show. Touching outside
        // does not cancel the dialog unless setDismissOnTouchOutside(true) is called later.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(false);

        // Width is the screen width minus 70dp, read from FusionField, which must already hold the
        // device metrics. For example, 1080 px at density 3 gives 1080 - 210 = 870 px.
        int width = (int) (FusionField.devicePixelsWidth - 70 * FusionField.deviceDensity);
        int height = 0;
        if(size == SIZE_NORMAL) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else if(size == SIZE_LARGE){
            // For example, a 1920 px screen at density 3 gives 1920 - 300 = 1620 px.
            height = (int)(FusionField.devicePixelsHeight - 100 * FusionField.deviceDensity);
        }
        super.setContentView(customView, new ViewGroup.LayoutParams(width, height));
    }

    public RidingSessionBoxAlertDialog setImageView(int imgid) {
        img_icon.setImageResource(imgid);
        return this;
    }

    /**
     * The listener goes on the whole RelativeLayout, so the full button area is clickable, not
     * just its text.
     */
    public RidingSessionBoxAlertDialog setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
        return this;
    }

    public RidingSessionBoxAlertDialog setOnNegativeListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
        return this;
    }
    public RidingSessionBoxAlertDialog setOnConfirmListener(View.OnClickListener listener) {
        single_button_confirm.setOnClickListener(listener);
        return this;
    }

    public RidingSessionBoxAlertDialog setTitleText(String string) {
        mTitleText.setText(string);
        return this;
    }

    public RidingSessionBoxAlertDialog setNotNeedTitle() {
        l_top.setVisibility(View.GONE);
        return this;
    }

    public String getContentText() {
        return mContentEditText.getText().toString();
    }

    public RidingSessionBoxAlertDialog setContentText(String message) {
        mContentEditText.setText(message);
        mContentEditText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The value goes straight to setTextColor, so it must be a resolved color, not a color
     * resource id.
     */
    public RidingSessionBoxAlertDialog setTitleTextColor(int cid) {
        mTitleText.setTextColor(cid);
        return this;
    }


    public RidingSessionBoxAlertDialog setPositiveText(String string) {
        mPositiveText.setText(string);
        return this;
    }

    public RidingSessionBoxAlertDialog setNegativeText(String string) {
        mNegativeText.setText(string);
        return this;
    }
    /**
     * Switches to single-button mode: it hides the two-button row and shows the confirm text,
     * whose clicks go to the listener set by setOnConfirmListener.
     */
    public RidingSessionBoxAlertDialog setComfirmText(String string){
        l_bottom.setVisibility(View.GONE);
        single_button_confirm.setText(string);
        single_button_confirm.setVisibility(View.VISIBLE);
        return this;
    }


    public RidingSessionBoxAlertDialog setDismissOnTouchOutside(boolean b) {
        setCanceledOnTouchOutside(b);
        return this;
    }

    public RidingSessionBoxAlertDialog hideNegative() {
        mNegative.setVisibility(View.GONE);
        // INVISIBLE hides the divider but keeps its space in the row.
        view_line.setVisibility(View.INVISIBLE);
        return this;
    }

    /**
     * Replaces the AnimBottom animation set at construction.
     */
    public RidingSessionBoxAlertDialog setAnimation(int animation) {
        getWindow().setWindowAnimations(animation);
        return this;
    }
}
