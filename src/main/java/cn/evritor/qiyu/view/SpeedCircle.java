/*
 * Draws a speed gauge behind its child views: a thick grey 260° track and a thin yellow arc whose
 * sweep grows with speed. Both arcs start at 140°, measured clockwise from 3 o'clock, and are
 * centred at (width/2, width/2), using the width for both axes. setSpeed stores the value and
 * invalidates the view, so dispatchDraw repaints it.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.evritor.qiyu.R;

/**
 * 骑行数据详情车速环
 */
public class SpeedCircle extends RelativeLayout {
    /**
     * 最大弧度
     */
    private final float MAX_RADIAN = 260;
    /**
     * 初始弧度
     */
    private final float START_RADIAN = 140;
    /**
     * 画笔
     */
    private final Paint paint;
    /**
     * 车速
     */
    private float speed;
    private Context context;

    public SpeedCircle(Context context) {
        this(context, null);
    }

    public SpeedCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        speed = 0f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int mCircleXY = getWidth() / 2;
        int xyFlg = 2;
        // The oval radius is arcBorder plus half the stroke, so the 2dp stroke spans from the view
        // edge to 2dp inside it. For example, width 200 px at density 2 gives radius 98, with the
        // stroke spanning 96 to 100 px.
        int arcBorder = mCircleXY - dip2px(context,xyFlg);
        int mArcWidth = dip2px(context,2);

        RectF oval = new RectF(
                mCircleXY - (arcBorder + mArcWidth / 2),
                mCircleXY - (arcBorder + mArcWidth / 2),
                arcBorder + (mArcWidth / 2) + mCircleXY,
                arcBorder + (mArcWidth / 2) + mCircleXY);
        paint.setColor(context.getResources().getColor(R.color.base_yellow));
        paint.setStrokeWidth(mArcWidth);
        // A speed of 60 maps to the full 260°. For example, speed 30 gives 130°, and any speed
        // above 60 is capped.
        float angle = MAX_RADIAN * speed / 60f;
        if (angle > MAX_RADIAN) {
            angle = MAX_RADIAN;
        }
        canvas.drawArc(oval, START_RADIAN, angle, false, paint);

        // The second ring is an 8dp stroke lying 8dp to 16dp in from the edge, drawn at the full
        // sweep.
        xyFlg = 16;
        arcBorder = mCircleXY - dip2px(context,xyFlg);
        mArcWidth = dip2px(context,8);

        oval = new RectF(
                mCircleXY - (arcBorder + mArcWidth / 2),
                mCircleXY - (arcBorder + mArcWidth / 2),
                arcBorder + (mArcWidth / 2) + mCircleXY,
                arcBorder + (mArcWidth / 2) + mCircleXY);
        paint.setColor(context.getResources().getColor(R.color.qiyu_basic_gray_2));
        paint.setStrokeWidth(mArcWidth);
        canvas.drawArc(oval, START_RADIAN, MAX_RADIAN, false, paint);

        // Children are drawn last, on top of both arcs.
        super.dispatchDraw(canvas);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 2dp at density
     * 2.75 is 5.5 + 0.5 = 6 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        invalidate();
    }
}
