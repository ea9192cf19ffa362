// Stand-in for the achartengine chart library's GraphicalView: a View that draws its pie or line chart plainly
// with Canvas calls; the data and the renderer it was built with stay readable through its getters.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws a pie or line chart straight onto the Canvas from the data and renderer it was built with;
 * there is no touch handling, so unlike the library's view it never pans or zooms, whatever the
 * renderer's pan and zoom settings say.
 */
public class GraphicalView extends View {
	private final CategorySeries categorySeries;
	private final XYMultipleSeriesDataset dataset;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Pie chart: slice i is sized by value i and coloured by series renderer i. */
	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.categorySeries = series;
		this.dataset = null;
		this.renderer = renderer;
	}

	/** Line chart: series i is drawn in the colour of series renderer i. */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.categorySeries = null;
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** The pie's slices, or null for a line chart. */
	public CategorySeries getCategorySeries() {
		return categorySeries;
	}

	/** The line chart's series, or null for a pie chart. */
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		int[] m = renderer.getMargins();
		if (m == null || m.length < 4) {
			m = new int[4];
		}
		// margins are top, left, bottom, right
		RectF area = new RectF(m[1], m[0], w - m[3], h - m[2]);
		if (categorySeries != null) {
			drawPie(canvas, area);
		} else {
			// No legend is drawn for a line chart, even when the renderer's show-legend setting is
			// on, whereas the library draws one under a line chart.
			drawLines(canvas, w, h, area, (XYMultipleSeriesRenderer) renderer);
		}
	}

	private int seriesColor(int index) {
		int count = renderer.getSeriesRendererCount();
		return count == 0 ? Color.BLUE : renderer.getSeriesRendererAt(index % count).getColor();
	}

	private void drawPie(Canvas canvas, RectF area) {
		int n = categorySeries.getItemCount();
		float legendSize = renderer.getLegendTextSize();
		float legendHeight = renderer.isShowLegend() ? n * (legendSize + 4) : 0;
		float labelSize = renderer.getLabelsTextSize();
		float cx = area.centerX();
		float cy = (area.top + area.bottom - legendHeight) / 2;
		// room is left around the pie for the labels
		float radius = Math.min(area.width(), area.height() - legendHeight) / 2 * 0.7f;
		double total = 0;
		for (int i = 0; i < n; i++) {
			total += Math.max(0, categorySeries.getValue(i));
		}
		if (radius > 0 && total > 0) {
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			float angle = 0;
			for (int i = 0; i < n; i++) {
				float sweep = (float) (Math.max(0, categorySeries.getValue(i)) / total * 360);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesColor(i));
				canvas.drawArc(oval, angle, sweep, true, paint);
				if (renderer.isShowLabels()) {
					double mid = Math.toRadians(angle + sweep / 2);
					float lx = cx + (float) Math.cos(mid) * (radius + labelSize);
					float ly = cy + (float) Math.sin(mid) * (radius + labelSize);
					paint.setColor(renderer.getLabelsColor());
					paint.setTextSize(labelSize);
					paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
					canvas.drawText(categorySeries.getCategory(i), lx, ly, paint);
					if (renderer.isDisplayValues()) {
						canvas.drawText(format(categorySeries.getValue(i)), lx, ly + labelSize, paint);
					}
				}
				angle += sweep;
			}
		}
		if (renderer.isShowLegend()) {
			paint.setTextSize(legendSize);
			paint.setTextAlign(Paint.Align.LEFT);
			float y = area.bottom - legendHeight;
			for (int i = 0; i < n; i++) {
				y += legendSize + 4;
				paint.setColor(seriesColor(i));
				canvas.drawRect(area.left + 4, y - legendSize * 0.8f, area.left + 4 + legendSize * 0.8f, y, paint);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(categorySeries.getCategory(i), area.left + 8 + legendSize, y, paint);
			}
		}
	}

	private void drawLines(Canvas canvas, int w, int h, RectF area, XYMultipleSeriesRenderer r) {
		// margin strips
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, w, area.top, paint);
		canvas.drawRect(0, area.bottom, w, h, paint);
		canvas.drawRect(0, area.top, area.left, area.bottom, paint);
		canvas.drawRect(area.right, area.top, w, area.bottom, paint);

		// x range from the data; y range from the renderer where set, else from the data
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (!Double.isNaN(r.getYAxisMin())) {
			minY = r.getYAxisMin();
		}
		if (!Double.isNaN(r.getYAxisMax())) {
			maxY = r.getYAxisMax();
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}

		// grid and axis labels
		float labelSize = r.getLabelsTextSize();
		paint.setTextSize(labelSize);
		paint.setStrokeWidth(1);
		int yLabels = r.getYLabels();
		for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
			double v = minY + (maxY - minY) * i / yLabels;
			float y = toY(v, minY, maxY, area);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(area.left, y, area.right, y, paint);
			}
			paint.setColor(r.getYLabelsColor(0));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(format(v), area.left - 4, y + labelSize / 3, paint);
		}
		int xLabels = r.getXLabels();
		for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
			double v = minX + (maxX - minX) * i / xLabels;
			float x = toX(v, minX, maxX, area);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(x, area.top, x, area.bottom, paint);
			}
			paint.setColor(r.getXLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(format(v), x, area.bottom + labelSize + 2, paint);
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);

		// series, each joined in x order
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			final XYSeries series = dataset.getSeriesAt(s);
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < series.getItemCount(); i++) {
				order.add(i);
			}
			Collections.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return Double.compare(series.getX(a), series.getX(b));
				}
			});
			int count = r.getSeriesRendererCount();
			XYSeriesRenderer sr = count > 0 && r.getSeriesRendererAt(s % count) instanceof XYSeriesRenderer
					? (XYSeriesRenderer) r.getSeriesRendererAt(s % count) : null;
			Path path = new Path();
			for (int k = 0; k < order.size(); k++) {
				float x = toX(series.getX(order.get(k)), minX, maxX, area);
				float y = toY(series.getY(order.get(k)), minY, maxY, area);
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(seriesColor(s));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			float p = r.getPointSize();
			for (int i = 0; sr != null && i < series.getItemCount(); i++) {
				float x = toX(series.getX(i), minX, maxX, area);
				float y = toY(series.getY(i), minY, maxY, area);
				if (sr.getPointStyle() == PointStyle.DIAMOND) {
					Path d = new Path();
					d.moveTo(x, y - p);
					d.lineTo(x + p, y);
					d.lineTo(x, y + p);
					d.lineTo(x - p, y);
					d.close();
					canvas.drawPath(d, paint);
				}
				if (sr.isDisplayChartValues()) {
					canvas.drawText(format(series.getY(i)), x, y - p - 4, paint);
				}
			}
		}

		// chart title above, x title below, y title turned up the left side
		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), w / 2f, r.getChartTitleTextSize(), paint);
		float axisSize = r.getAxisTitleTextSize();
		paint.setTextSize(axisSize);
		canvas.drawText(r.getXTitle(), area.centerX(), Math.min(h - 2, area.bottom + labelSize + axisSize + 4), paint);
		canvas.save();
		canvas.rotate(-90, axisSize, area.centerY());
		canvas.drawText(r.getYTitle(), axisSize, area.centerY(), paint);
		canvas.restore();
	}

	private static float toX(double x, double minX, double maxX, RectF area) {
		return (float) (area.left + (x - minX) / (maxX - minX) * area.width());
	}

	private static float toY(double y, double minY, double maxY, RectF area) {
		return (float) (area.bottom - (y - minY) / (maxY - minY) * area.height());
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}
