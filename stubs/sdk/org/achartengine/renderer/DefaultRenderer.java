// Stand-in for the achartengine chart library's DefaultRenderer: the look of a whole chart (texts, colours,
// margins, background) and one series renderer per pie slice / line series, matched by index.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps chart-wide look settings and the per-series renderers, matched by index, as plain fields
 * that are read back unchanged.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private boolean displayValues;
	private float legendTextSize = 12;
	private boolean showGrid;
	/**
	 * Fit-legend is only stored here; the pie drawing in GraphicalView never reads it.
	 */
	private boolean fitLegend;
	private boolean showLegend = true;
	private boolean showLabels = true;
	// top, left, bottom, right
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	/**
	 * Pan, zoom, click and in-scroll are only stored here; GraphicalView never reads them, whereas
	 * the library's view uses them to handle touch.
	 */
	private boolean panEnabled = true;
	private boolean zoomEnabled = true;
	private boolean clickEnabled;
	private boolean inScroll;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public boolean isDisplayValues() {
		return displayValues;
	}

	public void setDisplayValues(boolean display) {
		this.displayValues = display;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isFitLegend() {
		return fitLegend;
	}

	public void setFitLegend(boolean fit) {
		this.fitLegend = fit;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public boolean isPanEnabled() {
		return panEnabled;
	}

	public void setPanEnabled(boolean enabled) {
		this.panEnabled = enabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public boolean isInScroll() {
		return inScroll;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}
}
