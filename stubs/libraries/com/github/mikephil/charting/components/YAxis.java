/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, 2.x API): accepts the settings
 * the app gives it (they do not change the drawing); AxisDependency tells which side a data set belongs to.
 */
package com.github.mikephil.charting.components;

public class YAxis {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	public void setEnabled(boolean enabled) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setTextColor(int color) {
	}
}
