/*
 * Stand-in for AChartEngine (no registry serves it): a view that draws a time chart, each series
 * as points joined by lines in its colour within the renderer's axis ranges, with the chart title,
 * axis labels and a legend.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final float TEXT_SIZE = 12f;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat dateFormat;

	/**
	 * Unlike AChartEngine, whose view is built from a Context and a chart object and exposes
	 * getChart, this stub takes the dataset, renderer and date format itself and hands them back
	 * by getters.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = new SimpleDateFormat(format);
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/**
	 * This stub draws itself and skips the X and Y axis titles that AChartEngine's time chart
	 * draws. It also ignores touch, so zoom and pan never happen.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setTextSize(TEXT_SIZE);
		int[] margins = renderer.getMargins();
		float left = margins[1] + 4 * TEXT_SIZE;
		float top = margins[0] + 2 * TEXT_SIZE;
		float right = getWidth() - margins[3] - TEXT_SIZE;
		float bottom = getHeight() - margins[2] - (renderer.isShowLegend() ? 4 : 2) * TEXT_SIZE;
		double xMin = renderer.getXAxisMin();
		double xSpan = Math.max(renderer.getXAxisMax() - xMin, 1);
		double yMin = renderer.getYAxisMin();
		double ySpan = renderer.getYAxisMax() - yMin;
		if (ySpan == 0) {
			ySpan = 1;
		}

		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, margins[0] + TEXT_SIZE, paint);
		for (int i = 0; i <= renderer.getYLabels(); i++) {
			double value = yMin + ySpan * i / renderer.getYLabels();
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%.1f", value), left - 2,
					(float) (bottom - (bottom - top) * i / renderer.getYLabels()), paint);
		}
		for (int i = 0; i <= renderer.getXLabels(); i++) {
			long time = (long) (xMin + xSpan * i / renderer.getXLabels());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(dateFormat.format(new Date(time)),
					left + (right - left) * i / renderer.getXLabels(), bottom + TEXT_SIZE, paint);
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (right - left) * (series.getX(i) - xMin) / xSpan);
				float y = (float) (bottom - (bottom - top) * (series.getY(i) - yMin) / ySpan);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(x, y, 3, paint);
				} else {
					canvas.drawPoint(x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
		canvas.restore();

		if (renderer.isShowLegend()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = left;
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				String title = dataset.getSeriesAt(s).getTitle();
				canvas.drawText(title, x, getHeight() - margins[2] - TEXT_SIZE, paint);
				x += paint.measureText(title) + TEXT_SIZE;
			}
		}
	}
}
