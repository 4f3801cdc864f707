/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting, 2.x API): the entries
 * of one line, its colour and width; the other style settings are accepted and ignored.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

/**
 * Unlike MPAndroidChart's LineDataSet, this stub keeps only the entries, colour and line width;
 * the label and the circle, fill, cubic and value-text settings are dropped.
 */
public class LineDataSet {

	private final ArrayList<Entry> mYVals;
	private int mColor = Color.rgb(140, 234, 255);
	private float mLineWidth = 1f;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		mYVals = yVals != null ? yVals : new ArrayList<Entry>();
	}

	public ArrayList<Entry> getYVals() {
		return mYVals;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setCircleColor(int color) {
	}

	public void setCircleSize(float size) {
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setDrawCubic(boolean enabled) {
	}

	public void setDrawFilled(boolean enabled) {
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setFillAlpha(int alpha) {
	}

	public void setFillColor(int color) {
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTextSize(float size) {
	}
}
