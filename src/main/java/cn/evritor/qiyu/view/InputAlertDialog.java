/*
 * Shows an alert dialog with a title, an optional icon, message text, an EditText, and either a
 * positive/negative button pair or a single confirm button. Every constructor inflates
 * input_alert_dialog through setCustomView, which stores its child views in fields and sizes the
 * content from FusionField, so the later setters only configure views that already exist. Setters
 * return the dialog so calls can be chained before show(). Button listeners come from the caller,
 * and the dialog does not dismiss itself when a button is tapped. getInputText and getContentText
 * read the current text back.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;

public class InputAlertDialog extends Dialog {

    /**
     * Size codes read by setCustomView. SIZE_NORMAL wraps the content height and SIZE_LARGE fills
     * the screen height minus a margin. SIZE_SMALL matches neither branch there, so the height
     * passed for it is 0.
     */
    public final static int SIZE_SMALL = 1;
    public final static int SIZE_NORMAL = 2;
    public final static int SIZE_LARGE = 3;
    /**
     * mContentEditText is a plain TextView that shows the message line, and setContentText makes
     * it visible; typed input goes through inEditText instead.
     */
    private TextView mTitleText, mPositiveText, mNegativeText, mContentEditText,
            single_button_confirm;
    private RelativeLayout mPositive, mNegative;
    private View view_line;
    private EditText inEditText;
    private ImageView img_icon;
    private LinearLayout l_top, l_bottom;

    public InputAlertDialog(Context context) {
        super(context, R.style.qiyu_dialog);
        setCustomView(SIZE_NORMAL);
    }

    public InputAlertDialog(Context context, int size) {
        super(context, R.style.qiyu_dialog);
        setCustomView(size);
    }

    /**
     * Works like the other constructors but uses a caller-chosen theme in place of
     * R.style.qiyu_dialog.
     */
    public InputAlertDialog(Context context, int size, int style) {
        super(context, style);
        setCustomView(size);
    }

    /**
     * Runs from every constructor, before any setter, because each setter dereferences a field
     * that is assigned only here. The layout is inflated with a null parent, so the LayoutParams
     * passed to setContentView below do all the sizing.
     */
    private void setCustomView(int size) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.input_alert_dialog, null);
        mPositive = (RelativeLayout) view.findViewById(R.id.r_positive);
        mNegative = (RelativeLayout) view.findViewById(R.id.r_negtive);
        mTitleText = (TextView) view.findViewById(R.id.t_dialog_title);
        img_icon = (ImageView) view.findViewById(R.id.img_icon);
        view_line = (View) view.findViewById(R.id.view_line);
        inEditText = (EditText) view.findViewById(R.id.et_input);
        mContentEditText = (TextView) view.findViewById(R.id.tv_service_dialog);
        mPositiveText = (TextView) view.findViewById(R.id.t_positive_text);
        mNegativeText = (TextView) view.findViewById(R.id.t_negative_text);
        single_button_confirm = (TextView) view
                .findViewById(R.id.single_button_confirm);
        l_top = (LinearLayout) view.findViewById(R.id.l_top);
        l_bottom = (LinearLayout) view.findViewById(R.id.l_bottom);
        // A transparent window background lets the layout draw its own. Touches outside do not
        // cancel the dialog unless setDismissOnTouchOutside(true) is called later.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(false);
        // Example: a device width of 1080 and a density of 3.0 give 1080 − 210 = 870 px, truncated
        // by the int cast.
        int width = (int) (FusionField.devicePixelsWidth - 70 * FusionField.deviceDensity);
        int height = 0;
        if (size == SIZE_NORMAL) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (size == SIZE_LARGE) {
            // Example: a height of 1920 and a density of 3.0 give 1920 − 300 = 1620 px.
            height = (int) (FusionField.devicePixelsHeight - 100 * FusionField.deviceDensity);
        }
        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    public InputAlertDialog setImageView(int img_icon_id) {
        img_icon.setImageResource(img_icon_id);
        return this;
    }

    public InputAlertDialog setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
        return this;
    }

    public InputAlertDialog setOnNegativeListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
        return this;
    }

    public InputAlertDialog setOnConfirmListener(View.OnClickListener listener) {
        single_button_confirm.setOnClickListener(listener);
        return this;
    }

    public InputAlertDialog setTitleText(String text) {
        mTitleText.setText(text);
        return this;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException. GONE removes the field
     * from the layout entirely rather than just hiding it.
     */
    public InputAlertDialog setInputTextVisbility(Boolean isVisable) {
        if (isVisable) {
            inEditText.setVisibility(View.VISIBLE);
        } else {
            inEditText.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * The value goes straight to EditText.setInputType, so it takes android.text.InputType flag
     * combinations.
     */
    public InputAlertDialog setInputTextType(int type) {
        inEditText.setInputType(type);
        return this;
    }

    /**
     * Limits the number of visible lines through setMaxLines, not the number of characters.
     */
    public InputAlertDialog setInputTextMax(int max) {
        inEditText.setMaxLines(max);
        return this;
    }

    public InputAlertDialog setNotNeedTitle() {
        l_top.setVisibility(View.GONE);
        return this;
    }

    public String getContentText() {
        return mContentEditText.getText().toString();
    }

    public String getInputText() {
        return inEditText.getText().toString();
    }

    /**
     * Besides setting the text, this also sets the message view to VISIBLE.
     */
    public InputAlertDialog setContentText(String text) {
        mContentEditText.setText(text);
        mContentEditText.setVisibility(View.VISIBLE);
        return this;
    }

    public InputAlertDialog setTitleTextColor(int color) {
        mTitleText.setTextColor(color);
        return this;
    }

    public InputAlertDialog setPositiveText(String text) {
        mPositiveText.setText(text);
        return this;
    }

    public InputAlertDialog setNegativeText(String text) {
        mNegativeText.setText(text);
        return this;
    }

    /**
     * Switches to single-button mode by hiding l_bottom and showing single_button_confirm.
     * Register setOnConfirmListener to handle taps on that button.
     */
    public InputAlertDialog setComfirmText(String text) {
        l_bottom.setVisibility(View.GONE);
        single_button_confirm.setText(text);
        single_button_confirm.setVisibility(View.VISIBLE);
        return this;
    }

    public InputAlertDialog setDismissOnTouchOutside(boolean isDismiss) {
        this.setCanceledOnTouchOutside(isDismiss);
        return this;
    }

    /**
     * The negative button becomes GONE and gives up its space, while the divider becomes INVISIBLE
     * and keeps its space in the layout.
     */
    public InputAlertDialog hideNegative() {
        mNegative.setVisibility(View.GONE);
        view_line.setVisibility(View.INVISIBLE);
        return this;
    }

    /**
     * Replaces the AnimBottom window animation set in setCustomView.
     */
    public InputAlertDialog setAnimation(int styleId) {
        getWindow().setWindowAnimations(styleId);
        return this;
    }
}
