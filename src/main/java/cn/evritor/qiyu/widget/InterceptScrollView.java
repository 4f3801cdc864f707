/*
 * A ScrollView whose scrolling can be switched off. While isIntercept is false, it neither
 * intercepts nor consumes touches, so they reach child views, unhandled ones pass up to the
 * parent, and the view does not scroll. The flag defaults to true, so by default it behaves as a
 * plain ScrollView.
 */
package cn.evritor.qiyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptScrollView extends ScrollView {

    private boolean isIntercept = true;
    
    public InterceptScrollView(Context context) {
    	super(context,null);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //使用boolean开关控制是否拦截
        return isIntercept ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isIntercept ? super.onTouchEvent(ev) : false;
    }

    public boolean isIntercept() {
        return isIntercept;
    }

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }
}
