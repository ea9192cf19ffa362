// Stand-in for the achartengine chart library's XYMultipleSeriesRenderer: the axes of a line chart (titles,
// label counts and colours, y range, grid, margin colour) on top of the DefaultRenderer settings.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private float axisTitleTextSize = 12;
	private float pointSize = 3;
	private int xLabels = 5;
	private int yLabels = 5;
	// NaN: not set, the range comes from the data
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private int marginsColor = Color.TRANSPARENT;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private String xTitle = "";
	private String yTitle = "";
	private int xLabelsColor = Color.LTGRAY;
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	/**
	 * This stub keeps a single y range for the whole chart, unlike achartengine, where the y
	 * minimum and maximum are stored per scale and these one-argument calls read and set scale 0.
	 */
	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panXEnabled = x;
		this.panYEnabled = y;
		setPanEnabled(x || y);
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	public boolean isPanYEnabled() {
		return panYEnabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomXEnabled = x;
		this.zoomYEnabled = y;
		setZoomEnabled(x || y);
	}

	public boolean isZoomXEnabled() {
		return zoomXEnabled;
	}

	public boolean isZoomYEnabled() {
		return zoomYEnabled;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	/** scale: which y axis (the app only uses 0); an unset scale uses the general labels colour. */
	public int getYLabelsColor(int scale) {
		Integer color = yLabelsColors.get(scale);
		return color != null ? color : getLabelsColor();
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}
}
