/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, 2.x API): its on/off switch,
 * accepted and ignored (the stand-in chart draws no legend).
 */
package com.github.mikephil.charting.components;

public class Legend {

	public void setEnabled(boolean enabled) {
	}
}
