/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, 2.x API): accepts the label
 * settings the app gives it; they do not change the drawing.
 */
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}

	public void setSpaceBetweenLabels(int characters) {
	}

	public void setLabelsToSkip(int count) {
	}
}
