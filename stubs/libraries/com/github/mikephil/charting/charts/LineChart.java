/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, 2.x API): a plain view
 * that draws each data set of its LineData as a polyline, scaled to the set's own axis range.
 * The touch, zoom and label settings the app passes are accepted and ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Unlike MPAndroidChart's LineChart, this stub draws only each data set's line, scaled to that
 * set's own minimum and maximum rather than to a shared axis; it draws no axes, labels, legend or
 * description and handles no touch, drag or zoom, so the setters with empty bodies drop their
 * settings.
 */
public class LineChart extends View {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData mData;
	private String mNoDataText = "No chart data available.";

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public void setDescription(String description) {
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setNoDataTextDescription(String text) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setHighlightEnabled(boolean enabled) {
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mData == null) {
			if (mNoDataText != null && mNoDataText.length() > 0) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.GRAY);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			}
			return;
		}
		int count = Math.max(mData.getXVals().size() - 1, 1);
		for (LineDataSet set : mData.getDataSets()) {
			if (set.getYVals().isEmpty()) {
				continue;
			}
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
			float range = max > min ? max - min : 1f;
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				float x = getPaddingLeft() + w * e.getXIndex() / (float) count;
				float y = getPaddingTop() + h - h * (e.getVal() - min) / range;
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth());
			canvas.drawPath(path, mPaint);
		}
	}
}
