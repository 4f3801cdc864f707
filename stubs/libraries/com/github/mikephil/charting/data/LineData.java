/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, 2.x API): the x labels and
 * the line data sets of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {

	private final ArrayList<String> mXVals;
	private final ArrayList<LineDataSet> mDataSets;

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public ArrayList<LineDataSet> getDataSets() {
		return mDataSets;
	}
}
