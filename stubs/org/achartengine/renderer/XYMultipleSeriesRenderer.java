/*
 * Stand-in for AChartEngine (no registry serves it): the settings of one chart and the renderers
 * of its series, in the order of the dataset's series.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	/**
	 * Unset axis bounds stay 0 here and are drawn as is, whereas AChartEngine computes unset
	 * bounds from the data.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	/**
	 * Colours default to 0, fully transparent, unlike AChartEngine's light grey.
	 */
	private int axesColor;
	private int labelsColor;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean antialiasing;
	private boolean showLegend;
	private boolean displayChartValues;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private boolean panXEnabled;
	private boolean panYEnabled;
	/**
	 * Margins default to zero here, unlike AChartEngine's nonzero defaults.
	 */
	private int[] margins = new int[] { 0, 0, 0, 0 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	/** Kept only: the stand-in view never writes values beside the points. */
	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	/** Kept only: the stand-in view neither zooms nor pans. */
	public void setZoomEnabled(boolean x, boolean y) {
		zoomXEnabled = x;
		zoomYEnabled = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panXEnabled = x;
		panYEnabled = y;
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}
}
